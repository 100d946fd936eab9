// Stand-in for the app's backend (test support, not part of the app): customers and their visits.
package stubserver;

import static stubserver.BackendServer.data;
import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store.Member;

/**
 * 客户、客户类型、拜访记录、赞、评论、拜访日志。Stored lists by kind, each item with its company code:
 * "customers", "customertypes" {company, name}, "visits" (praise: the praisers' userids),
 * "visitcomments" {visitid, userid, replyid, comment}. Lists are newest first; "pages" counts from 0.
 */
final class CustomerApi {
	private static final String PATHS = "(GET|POST|DELETE) /customer/|GET /customer/type/|(GET|POST) /customer/visit/"
			+ "|POST /customer/visit/praise/|DELETE /customer/visit/comment/|GET /customer/visitlog/";

	private final Store st;

	CustomerApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not a customer path */
	JsonObject handle(Req r) {
		String key = r.key();
		if (!key.matches(PATHS)) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		switch (key) {
		case "GET /customer/": return r.q("id").isEmpty() ? customers(r, me) : customer(r.q("id"), me);
		case "POST /customer/": return newCustomer(r, me);
		case "DELETE /customer/": return deleteCustomer(r.s("id"), me);
		case "GET /customer/type/": return types(me);
		case "GET /customer/visit/": return visits(r, me);
		case "POST /customer/visit/": return newVisit(r, me);
		case "POST /customer/visit/praise/": return praise(r.s("visitid"), me);
		case "DELETE /customer/visit/comment/": return deleteComment(r, me);
		default: return visitLog(r, me);
		}
	}

	/** 客户列表：按类型和名称筛选，带离请求位置的距离 */
	private JsonObject customers(Req r, Member me) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject c : mine("customers", me)) {
			if ((r.q("atype").isEmpty() || r.q("atype").equals(s(c, "atype"))) && s(c, "name").contains(r.q("customer"))) {
				JsonObject o = new JsonObject();
				o.add("id", c.get("id"));
				o.add("name", c.get("name"));
				o.add("lat", c.get("lat"));
				o.add("lng", c.get("lng"));
				o.addProperty("distance", distance(r.header("lat"), r.header("lng"), s(c, "lat"), s(c, "lng")));
				all.add(o);
			}
		}
		JsonObject o = data(page(r, all));
		o.addProperty("ext", "");	// kept by the list screen, read by no screen
		return o;
	}

	private JsonObject customer(String id, Member me) {
		JsonObject c = find("customers", id, me);
		if (c == null) {
			return err(2, "客户不存在");
		}
		JsonObject d = c.deepCopy();
		d.addProperty("username", name(c.get("userid").getAsInt()));
		return data(d);
	}

	private JsonObject newCustomer(Req r, Member me) {
		if (r.s("name").isEmpty()) {
			return err(2, "请填写客户名称");
		}
		if (r.s("address").isEmpty()) {
			return err(2, "请填写地址");
		}
		JsonObject c = item(me);
		for (String k : new String[] { "name", "address", "mobileno", "leader", "atype", "content", "lng", "lat", "area" }) {
			c.addProperty(k, r.s(k));
		}
		c.add("picurl", r.pictures());
		st.list("customers").add(c);
		if (SignApi.hasPlace(r)) {
			SignApi.locate(st, me, r.s("lat"), r.s("lng"), r.s("address"), "客户");
		}
		return ok("新建客户成功");
	}

	/** 删除客户，连同对它的拜访和拜访的评论 */
	private JsonObject deleteCustomer(String id, Member me) {
		JsonObject c = find("customers", id, me);
		if (c == null) {
			return err(2, "客户不存在");
		}
		st.list("customers").remove(c);
		for (JsonObject v : visitsOf(id)) {
			st.list("visits").remove(v);
			st.list("visitcomments").removeIf(m -> s(m, "visitid").equals(s(v, "id")));
		}
		return ok("删除成功");
	}

	private JsonObject types(Member me) {
		JsonArray data = new JsonArray();
		List<JsonObject> types = mine("customertypes", me);
		Collections.reverse(types);
		for (JsonObject t : types) {
			JsonObject o = new JsonObject();
			o.add("name", t.get("name"));
			data.add(o);
		}
		return data(data);
	}

	/** 某客户的拜访记录 */
	private JsonObject visits(Req r, Member me) {
		if (find("customers", r.q("id"), me) == null) {
			return err(2, "客户不存在");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject v : visitsOf(r.q("id"))) {
			all.add(visit(v));
		}
		return data(page(r, all));
	}

	private JsonObject newVisit(Req r, Member me) {
		if (find("customers", r.s("customerid"), me) == null) {
			return err(2, "客户不存在");
		}
		if (r.s("content").isEmpty()) {
			return err(3, "请填写拜访内容");
		}
		JsonObject v = item(me);
		for (String k : new String[] { "customerid", "reason", "content", "nextdate", "uposition", "gposition", "lng", "lat" }) {
			v.addProperty(k, r.s(k));
		}
		v.add("picurl", r.pictures());
		v.add("praise", new JsonArray());
		st.list("visits").add(v);
		if (SignApi.hasPlace(r)) {
			SignApi.locate(st, me, r.s("lat"), r.s("lng"), r.s("gposition"), "拜访");
		}
		return ok("拜访提交成功");
	}

	/** 赞一次拜访；每人一次。应答带新的赞列表 */
	private JsonObject praise(String visitid, Member me) {
		JsonObject v = find("visits", visitid, me);
		if (v == null) {
			return err(2, "拜访记录不存在");
		}
		JsonArray praise = v.getAsJsonArray("praise");
		for (JsonElement p : praise) {
			if (p.getAsInt() == me.id) {
				return err(3, "您已经赞过了");
			}
		}
		praise.add(me.id);
		JsonObject o = ok("点赞成功");
		o.add("praise", visit(v).get("praise"));
		return o;
	}

	/** 删除自己的评论。应答带余下的评论 */
	private JsonObject deleteComment(Req r, Member me) {
		JsonObject v = find("visits", r.s("visitid"), me);
		JsonObject c = v == null ? null : st.list("visitcomments").stream()
				.filter(m -> s(m, "id").equals(r.s("commentid")) && s(m, "visitid").equals(s(v, "id"))).findFirst().orElse(null);
		if (c == null) {
			return err(2, "评论不存在");
		}
		if (c.get("userid").getAsInt() != me.id) {
			return err(3, "只能删除自己的评论");
		}
		st.list("visitcomments").remove(c);
		JsonObject o = ok("删除成功");
		o.add("comment", visit(v).get("comment"));
		return o;
	}

	/** 拜访日志：本企业所有客户的拜访，按客户名称、类型和日期范围筛选 */
	private JsonObject visitLog(Req r, Member me) {
		String begin = r.q("begintime"), end = r.q("endtime");
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject v : mine("visits", me)) {
			JsonObject c = find("customers", s(v, "customerid"), me);
			String time = s(v, "createtime");
			if (c != null && s(c, "name").contains(r.q("customername"))
					&& (r.q("customertype").isEmpty() || r.q("customertype").equals(s(c, "atype")))
					&& time.compareTo(begin) >= 0 && (end.isEmpty() || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) <= 0)) {
				JsonObject o = visit(v);
				o.add("customername", c.get("name"));
				all.add(o);
			}
		}
		return data(page(r, all));
	}

	/** a visit as the lists read it: the visitor, praisers and comments by name */
	private JsonObject visit(JsonObject v) {
		JsonObject o = v.deepCopy();
		int userid = v.get("userid").getAsInt();
		o.addProperty("userID", userid);
		o.addProperty("username", name(userid));
		Member m = st.member(userid);
		o.addProperty("faceurl", m == null ? "" : m.account.faceurl);
		JsonArray praise = new JsonArray();
		for (JsonElement p : v.getAsJsonArray("praise")) {
			JsonObject n = new JsonObject();
			n.addProperty("userid", p.getAsInt());
			n.addProperty("username", name(p.getAsInt()));
			praise.add(n);
		}
		o.add("praise", praise);
		JsonArray comment = new JsonArray();
		for (JsonObject c : st.list("visitcomments")) {
			if (s(c, "visitid").equals(s(v, "id"))) {
				JsonObject n = new JsonObject();
				int replyid = c.has("replyid") ? c.get("replyid").getAsInt() : 0;
				n.add("commentid", c.get("id"));
				n.add("userid", c.get("userid"));
				n.addProperty("username", name(c.get("userid").getAsInt()));
				n.addProperty("replyid", replyid);
				n.addProperty("replyname", replyid == 0 ? "" : name(replyid));
				n.add("comment", c.get("comment"));
				comment.add(n);
			}
		}
		o.add("comment", comment);
		return o;
	}

	/** a new item of this member's company: id, company, userid, createtime */
	private JsonObject item(Member me) {
		JsonObject o = new JsonObject();
		o.addProperty("id", st.nextId());
		o.addProperty("company", me.company.code);
		o.addProperty("userid", me.id);
		o.addProperty("createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		return o;
	}

	/** this company's items of a kind, newest first */
	private List<JsonObject> mine(String kind, Member me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject o : st.list(kind)) {
			if (s(o, "company").equals(me.company.code)) {
				list.add(0, o);
			}
		}
		return list;
	}

	private JsonObject find(String kind, String id, Member me) {
		JsonObject o = st.item(kind, id);
		return o != null && s(o, "company").equals(me.company.code) ? o : null;
	}

	private List<JsonObject> visitsOf(String customerid) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : st.list("visits")) {
			if (s(v, "customerid").equals(customerid)) {
				list.add(0, v);
			}
		}
		return list;
	}

	private String name(int userid) {
		Member m = st.member(userid);
		return m == null ? "" : m.account.name;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 两点间的距离，如 "350m"、"1.2km"；位置不明时为空 */
	private static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double a = Math.toRadians(Double.parseDouble(lat1)), b = Math.toRadians(Double.parseDouble(lat2));
			double dLng = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(dLng / 2), 2);
			double m = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
			return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
