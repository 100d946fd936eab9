// Stand-in for the app's backend (test support, not part of the app): attendance and field-staff paths.
package stubserver;

import static stubserver.BackendServer.data;
import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.toArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store.Department;
import stubserver.Store.Member;

/**
 * 签到记录 (kind "sign")、审核、加班、签到点 (kind "signpoint")，以及外勤定位 (kind "signout")：
 * each location the app sends with a sign record or a new sign point is kept as a location record
 * of its sender; /signout/ answers the latest one per person, or one person's records.
 */
final class SignApi {
	private static final String SIGN = "sign", POINT = "signpoint", TRACK = "signout";

	private final Store st;

	SignApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not an attendance path */
	JsonObject handle(Req r) {
		String key = r.key();
		if (!key.matches("(GET|POST) /sign/|POST /sign/(audit|overtime)/|(GET|POST|DELETE) /signpoint/|GET /signout/(refresh/)?")) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		switch (key) {
		case "GET /sign/": return signs(r, me);
		case "POST /sign/": return newSign(r, me);
		case "POST /sign/audit/": return audit(r, me, false);
		case "POST /sign/overtime/": return audit(r, me, true);
		case "GET /signpoint/": return points(r, me);
		case "POST /signpoint/": return newPoint(r, me);
		case "DELETE /signpoint/": return deletePoint(r, me);
		case "GET /signout/refresh/": return ok("已刷新" + latest(me, "", "").size() + "人的位置");
		default: break;
		}
		return data(r.query.containsKey("userid") ? page(r, track(me, r.q("userid"))) : toArray(latest(me, r.q("searchuser"), r.q("searchdepart"))));
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** this company's items of a kind, newest first */
	private List<JsonObject> items(String kind, Member me) {
		List<JsonObject> all = st.list(kind).stream().filter(o -> o.get("companyid").getAsInt() == me.company.id)
				.collect(Collectors.toList());
		Collections.reverse(all);
		return all;
	}

	private JsonObject item(String kind, Req r, Member me) {
		JsonObject o = st.item(kind, r.s("id"));
		return o != null && o.get("companyid").getAsInt() == me.company.id ? o : null;
	}

	/** a new item of this company by this member, with its place */
	private JsonObject newItem(String kind, Req r, Member me) {
		JsonObject o = new JsonObject();
		o.addProperty("id", st.nextId());
		o.addProperty("companyid", me.company.id);
		o.addProperty("userid", me.id);
		o.addProperty("username", me.account.name);
		o.addProperty("faceurl", me.account.faceurl);
		o.addProperty("content", r.s("content"));
		o.addProperty("uposition", r.s("uposition"));
		o.addProperty("lat", r.s("lat"));
		o.addProperty("lng", r.s("lng"));
		o.add("picurl", r.pictures());
		o.addProperty("createtime", now("yyyy-MM-dd HH:mm:ss"));
		st.list(kind).add(o);
		return o;
	}

	/**
	 * Keeps a member's location as the app sent it with a record (any path that sends one may call
	 * this); "lbstype" says what sent it.
	 */
	static void locate(Store st, Member me, String lat, String lng, String place, String lbstype) {
		JsonObject t = new JsonObject();
		t.addProperty("id", st.nextId());
		t.addProperty("companyid", me.company.id);
		t.addProperty("userID", me.id);
		t.addProperty("lat", Double.parseDouble(lat));
		t.addProperty("lng", Double.parseDouble(lng));
		t.addProperty("curtime", now("yyyy-MM-dd HH:mm:ss"));
		t.addProperty("location", place);
		t.addProperty("lbstype", lbstype);
		st.list(TRACK).add(t);
	}

	static boolean hasPlace(Req r) {
		return r.s("lat").matches("-?\\d+(\\.\\d+)?") && r.s("lng").matches("-?\\d+(\\.\\d+)?");
	}

	/** 签到记录：管理员看全部（userid 非 0 时只看此人），员工只看自己的 */
	private JsonObject signs(Req r, Member me) {
		String userid = me.admin() ? r.q("userid") : String.valueOf(me.id);
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject s : items(SIGN, me)) {
			if (userid.isEmpty() || userid.equals("0") || s.get("userid").getAsString().equals(userid)) {
				JsonObject o = s.deepCopy();
				o.addProperty("rights_audit", me.admin() ? 1 : 0);
				// 加班只在签退上审
				o.addProperty("showmenu", me.admin() && s.get("atype").getAsString().equals("签退"));
				all.add(o);
			}
		}
		JsonArray members = new JsonArray();
		for (Member m : st.members(m -> m.company == me.company && (me.admin() || m == me))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.id);
			o.addProperty("name", m.account.name);
			members.add(o);
		}
		JsonObject o = data(page(r, all));
		o.add("members", members);
		return o;
	}

	private JsonObject newSign(Req r, Member me) {
		String atype = r.s("atype");
		if (!atype.equals("签到") && !atype.equals("签退")) {
			return err(2, "请选择签到类型");
		}
		if (!hasPlace(r)) {
			return err(2, "没有取得当前位置");
		}
		JsonObject o = newItem(SIGN, r, me);
		o.addProperty("atype", atype);
		o.addProperty("auditlog", "");
		o.addProperty("overtimetag", 0);
		locate(st, me, r.s("lat"), r.s("lng"), r.s("uposition"), atype);
		return ok(atype + "成功");
	}

	/** 签到审核（核定签到时间）或加班审核，管理员才可以 */
	private JsonObject audit(Req r, Member me, boolean overtime) {
		if (!me.admin()) {
			return err(3, "没有审核权限");
		}
		JsonObject s = item(SIGN, r, me);
		if (s == null) {
			return err(2, "签到记录不存在");
		}
		String remark = r.s("remark");
		if (overtime) {
			s.addProperty("overtimetag", 1);
			s.addProperty("overtimeremark", remark);
			return ok("加班审核成功");
		}
		String signtime = r.s("signtime");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setLenient(false);
			f.parse(signtime);
		} catch (ParseException e) {
			return err(2, "签到时间格式有误");
		}
		String log = s.get("auditlog").getAsString();
		s.addProperty("auditlog", (log.isEmpty() ? "" : log + "\n") + me.account.name + " " + now("yyyy-MM-dd HH:mm")
				+ " 核定签到时间 " + signtime + (remark.isEmpty() ? "" : " " + remark));
		return ok("审核成功");
	}

	/** 签到点；"right.new" 说明能否新建（管理员） */
	private JsonObject points(Req r, Member me) {
		JsonObject o = data(page(r, items(POINT, me)));
		o.addProperty("right.new", me.admin() ? 1 : 0);
		return o;
	}

	private JsonObject newPoint(Req r, Member me) {
		if (!me.admin()) {
			return err(3, "没有新建签到点的权限");
		}
		if (r.s("name").isEmpty() || r.s("uposition").isEmpty()) {
			return err(2, "请填写签到点名称和地址");
		}
		if (!hasPlace(r)) {
			return err(2, "没有取得当前位置");
		}
		JsonObject o = newItem(POINT, r, me);
		o.addProperty("name", r.s("name"));
		o.addProperty("linkman", r.s("linkman"));
		o.addProperty("mobileno", r.s("mobileno"));
		o.addProperty("isfixed", false);
		locate(st, me, r.s("lat"), r.s("lng"), r.s("uposition"), "签到点");
		return ok("新建签到点成功");
	}

	private JsonObject deletePoint(Req r, Member me) {
		JsonObject p = item(POINT, r, me);
		if (p == null) {
			return err(2, "签到点不存在");
		}
		if (!me.admin() && p.get("userid").getAsInt() != me.id) {
			return err(3, "没有删除权限");
		}
		st.list(POINT).remove(p);
		return ok("删除成功");
	}

	/** one person's location records, newest first */
	private List<JsonObject> track(Member me, String userid) {
		return items(TRACK, me).stream().filter(t -> t.get("userID").getAsString().equals(userid)).collect(Collectors.toList());
	}

	/** each person's latest location, by name (contains) and department (with its sub-departments) */
	private List<JsonObject> latest(Member me, String searchuser, String searchdepart) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (Member m : st.members(m -> m.company == me.company)) {
			List<JsonObject> t = track(me, String.valueOf(m.id));
			if (t.isEmpty() || !m.account.name.contains(searchuser) || !searchdepart.isEmpty() && !within(m.departmentId, searchdepart)) {
				continue;
			}
			JsonObject o = t.get(0).deepCopy();
			o.addProperty("mobileno", m.account.mobile);
			o.addProperty("name", m.account.name);
			o.addProperty("faceurl", m.account.faceurl);
			list.add(o);
		}
		return list;
	}

	private boolean within(String departmentId, String ancestor) {
		for (Department d = departmentId.matches("\\d+") ? st.department(Integer.parseInt(departmentId)) : null; d != null; d = st.department(d.pid)) {
			if (String.valueOf(d.id).equals(ancestor)) {
				return true;
			}
		}
		return false;
	}
}
