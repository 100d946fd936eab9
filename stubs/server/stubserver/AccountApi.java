// Stand-in for the app's backend (test support, not part of the app): account, profile and settings paths.
package stubserver;

import static stubserver.BackendServer.data;
import static stubserver.BackendServer.err;
import static stubserver.BackendServer.expired;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Account;
import stubserver.Store.Company;
import stubserver.Store.Department;
import stubserver.Store.Member;

/**
 * 账号相关接口：验证码、注册企业、加入企业、登录、找回密码、通讯录、版本检查、上传、头像、
 * 修改手机号和密码、意见反馈、邀请同事、退出。Every reply is computed from the store.
 */
final class AccountApi {
	private static final Pattern COMPANY_CODE = Pattern.compile("/company/vericode/([^/]+)/?");
	private static final Pattern RESET_CODE = Pattern.compile("/password/reset/vericode/([^/]+)/?");
	static final String FILES = "/upload/files/";

	private final Store st;

	AccountApi(Store st) {
		this.st = st;
	}

	/** the reply, or null when the path is not an account path */
	JsonObject handle(Req r) {
		Matcher m;
		if (r.method.equals("GET") && (m = COMPANY_CODE.matcher(r.path)).matches()) {
			return companyCode(r, m.group(1));
		}
		if (r.method.equals("GET") && (m = RESET_CODE.matcher(r.path)).matches()) {
			return resetCode(r, m.group(1));
		}
		String key = r.key();
		switch (key) {
		case "POST /company/": return registerCompany(r);
		case "POST /joincompany/": return joinCompany(r);
		case "POST /login/": return login(r);
		case "POST /password/reset/": return resetPassword(r);
		case "GET /update/check/": return updateCheck(r);
		case "POST /logout/":
			st.sessions.remove(r.session());
			return ok("退出成功");
		default:
			break;
		}
		// 以下需要登录
		if (!key.matches("GET /user/|DELETE /user/|GET /department/|POST /upload/|PUT /user/face/change/|GET /mobileno/change/vericode/|POST /mobileno/change/"
				+ "|POST /password/change/|POST /feedback/|POST /inviteUser/")) {
			return null;
		}
		Member me = st.sessions.get(r.session());
		if (me == null) {
			return expired();
		}
		switch (key) {
		case "GET /user/": return r.q("id").isEmpty() ? phoneBook(r, me) : user(r, me);
		case "DELETE /user/": return deleteUser(r, me);
		case "GET /department/": return departments(me);
		case "POST /upload/": return upload(r);
		case "PUT /user/face/change/": return changeFace(r, me);
		case "GET /mobileno/change/vericode/": return mobileCode(r);
		case "POST /mobileno/change/": return changeMobile(r, me);
		case "POST /password/change/": return changePassword(r, me);
		case "POST /feedback/": return feedback(r, me);
		default: return invite(r, me);
		}
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private boolean invited(String mobile) {
		for (String i : st.invites) {
			if (i.endsWith(":" + mobile)) {
				return true;
			}
		}
		return false;
	}

	private JsonObject companyCode(Req r, String mobile) {
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		if (r.q("invite").equals("1") && !invited(mobile)) {
			return err(3, "该手机号尚未被企业邀请");
		}
		boolean voice = r.q("voice").equals("1");
		st.newCode(mobile, voice ? "voice" : "sms");
		return ok(voice ? "语音验证码已发出，请注意接听" : "验证码已发送到" + mobile);
	}

	private JsonObject resetCode(Req r, String mobile) {
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		if (st.account(mobile) == null) {
			return err(3, "该手机号尚未注册");
		}
		boolean voice = r.q("voice").equals("1");
		st.newCode(mobile, "password reset" + (voice ? ", voice" : ""));
		return ok(voice ? "语音验证码已发出，请注意接听" : "验证码已发送到" + mobile);
	}

	private JsonObject registerCompany(Req r) {
		String name = r.s("name"), linkman = r.s("linkman"), mobile = r.s("mobileno"), pwd = r.s("password");
		if (name.isEmpty() || linkman.isEmpty() || pwd.isEmpty()) {
			return err(2, "请填写完整的注册信息");
		}
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		if (st.companyByName(name) != null) {
			return err(3, "该企业名称已被注册");
		}
		if (!st.useCode(mobile, r.s("vericode"))) {
			return err(4, "验证码错误");
		}
		Account a = st.accountFor(mobile, pwd, linkman);
		a.password = pwd;
		return loginReply(st.newMember(st.newCompany(name), a, "1"), "注册成功");
	}

	private JsonObject joinCompany(Req r) {
		String code = r.s("code"), mobile = r.s("mobileno"), pwd = r.s("password"), name = r.s("name");
		if (code.isEmpty() || pwd.isEmpty() || name.isEmpty()) {
			return err(2, "请填写完整的信息");
		}
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		Company c = st.company(code);
		if (c == null) {
			return err(3, "企业码不存在");
		}
		if (st.member(c, mobile) != null) {
			return err(4, "您已是该企业成员，请直接登录");
		}
		if (!st.invites.contains(c.id + ":" + mobile)) {
			return err(5, "该手机号未被此企业邀请");
		}
		if (!st.useCode(mobile, r.s("vericode"))) {
			return err(6, "验证码错误");
		}
		Account a = st.accountFor(mobile, pwd, name);
		a.password = pwd;
		st.invites.remove(c.id + ":" + mobile);
		return loginReply(st.newMember(c, a, "3"), "加入企业成功");
	}

	/** 未注册、密码错误为非 0；属于多个企业且未填企业码时 resid 为 1 */
	private JsonObject login(Req r) {
		String mobile = r.s("mobileno"), code = r.s("code");
		Account a = st.account(mobile);
		List<Member> ms = st.members(m -> m.account == a);
		if (ms.isEmpty()) {
			return err(2, "该手机号尚未注册");
		}
		if (!a.password.equals(r.s("password"))) {
			return err(3, "密码错误");
		}
		Member me = null;
		if (!code.isEmpty()) {
			for (Member m : ms) {
				if (m.company.code.equals(code)) {
					me = m;
				}
			}
			if (me == null) {
				return err(4, "企业码错误");
			}
		} else if (ms.size() > 1) {
			return err(1, "您已加入多个企业，请输入企业码");
		} else {
			me = ms.get(0);
		}
		return loginReply(me, "登录成功");
	}

	private JsonObject resetPassword(Req r) {
		String mobile = r.s("mobileno"), pwd = r.s("password");
		Account a = st.account(mobile);
		if (a == null) {
			return err(2, "该手机号尚未注册");
		}
		if (pwd.isEmpty()) {
			return err(3, "请输入新密码");
		}
		if (!st.useCode(mobile, r.s("vericode"))) {
			return err(4, "验证码错误");
		}
		a.password = pwd;
		st.endSessions(a);
		return ok("密码重置成功，请重新登录");
	}

	/** 最新版本由测试设定；未设定时即客户端当前版本 */
	private JsonObject updateCheck(Req r) {
		String current = r.q("verid").isEmpty() ? "1.0.0" : r.q("verid");
		String newest = st.newestVersion == null ? current : st.newestVersion;
		boolean newer = compareVersion(newest, current) > 0;
		JsonObject o = ok(newer ? "发现新版本" + newest : "已是最新版本");
		o.addProperty("verid", newest);
		o.addProperty("updatemsg", st.newestVersion == null ? "" : st.updateMsg);
		o.addProperty("download", st.newestVersion == null ? "" : st.download);
		return o;
	}

	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(i < x.length ? (long) number(x[i]) : 0, i < y.length ? (long) number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 通讯录：本企业成员，分页 */
	private JsonObject phoneBook(Req r, Member me) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (Member m : st.members(m -> m.company == me.company)) {
			all.add(userJson(m));
		}
		JsonObject o = data(page(r, all));
		o.addProperty("total", all.size());
		return o;
	}

	/** 本企业的一名成员（?id=），带企业名称 */
	private JsonObject user(Req r, Member me) {
		Member m = st.colleague(me, r.q("id"));
		if (m == null) {
			return err(3, "该员工不存在");
		}
		JsonObject data = userJson(m);
		data.addProperty("companyname", m.company.name);
		return data(data);
	}

	/** 管理员删除本企业的一名成员 {id}，其会话随之结束 */
	private JsonObject deleteUser(Req r, Member me) {
		if (!me.admin()) {
			return err(5, "没有操作权限");
		}
		Member m = st.colleague(me, r.s("id"));
		if (m == null) {
			return err(3, "该员工不存在");
		}
		st.members.remove(m);
		st.sessions.values().removeIf(x -> x == m);
		return ok("删除成功");
	}

	private static JsonObject userJson(Member m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("deparidID", m.departmentId);
		o.addProperty("departname", m.departmentName);
		o.addProperty("remark", m.remark);
		o.addProperty("email", m.account.email);
		o.addProperty("faceurl", m.account.faceurl);
		o.addProperty("name", m.account.name);
		o.addProperty("jobno", m.jobno);
		o.addProperty("mobileno", m.account.mobile);
		o.addProperty("myrights", m.myrights);
		o.addProperty("myrole", m.role);
		o.addProperty("rank", m.rank);
		o.addProperty("sex", m.account.sex);
		o.addProperty("status", m.status);
		return o;
	}

	/** 本企业的部门：id, pid（0 为顶级）, name */
	private JsonObject departments(Member me) {
		JsonArray data = new JsonArray();
		for (Department d : st.departments) {
			if (d.company == me.company) {
				JsonObject o = new JsonObject();
				o.addProperty("id", d.id);
				o.addProperty("pid", d.pid);
				o.addProperty("name", d.name);
				data.add(o);
			}
		}
		return data(data);
	}

	/** 保存上传的文件，回答它的地址（GET 可取回） */
	private JsonObject upload(Req r) {
		Object[] part = r.part("file");
		if (part == null || ((byte[]) part[1]).length == 0) {
			return err(2, "没有收到文件");
		}
		String filename = (String) part[0];
		int dot = filename.lastIndexOf('.');
		String ext = dot >= 0 ? filename.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
		String name = st.nextId() + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
		st.files.put(name, (byte[]) part[1]);
		JsonObject o = ok("上传成功");
		o.addProperty("imgurl", r.base() + FILES + name);
		return o;
	}

	private JsonObject changeFace(Req r, Member me) {
		String url = r.s("faceurl");
		if (url.isEmpty()) {
			return err(2, "头像地址为空");
		}
		me.account.faceurl = url;
		JsonObject o = ok("头像修改成功");
		o.addProperty("faceurl", url);
		return o;
	}

	private JsonObject mobileCode(Req r) {
		String mobile = r.q("mobileno");
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		if (st.account(mobile) != null) {
			return err(3, "该手机号已被注册");
		}
		st.newCode(mobile, "mobile change");
		return ok("验证码已发送到" + mobile);
	}

	private JsonObject changeMobile(Req r, Member me) {
		String newMobile = r.s("newmobileno");
		if (!me.account.mobile.equals(r.s("oldmobileno"))) {
			return err(2, "原手机号不正确");
		}
		if (!isMobile(newMobile)) {
			return err(2, "手机号格式有误");
		}
		if (st.account(newMobile) != null) {
			return err(3, "该手机号已被注册");
		}
		if (!st.useCode(newMobile, r.s("vericode"))) {
			return err(4, "验证码错误");
		}
		me.account.mobile = newMobile;
		st.endSessions(me.account);
		return ok("手机号修改成功，请重新登录");
	}

	private JsonObject changePassword(Req r, Member me) {
		if (!me.account.password.equals(r.s("oldpassword"))) {
			return err(2, "原密码错误");
		}
		if (r.s("newpassword").isEmpty()) {
			return err(3, "请输入新密码");
		}
		me.account.password = r.s("newpassword");
		return ok("密码修改成功");
	}

	private JsonObject feedback(Req r, Member me) {
		JsonArray pics = r.pictures();
		if (r.s("remark").isEmpty() && pics.size() == 0) {
			return err(2, "请输入反馈内容");
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", st.nextId());
		f.addProperty("userid", me.id);
		f.addProperty("mobileno", me.account.mobile);
		f.addProperty("remark", r.s("remark"));
		f.add("picurl", pics);
		st.feedback.add(f);
		return ok("提交成功，感谢您的反馈");
	}

	/** 管理员邀请同事：号码记入本企业，之后可凭验证码加入 */
	private JsonObject invite(Req r, Member me) {
		String mobile = r.s("mobileno");
		if (!me.admin()) {
			return err(3, "您没有邀请同事的权限");
		}
		if (!isMobile(mobile)) {
			return err(2, "手机号格式有误");
		}
		if (st.member(me.company, mobile) != null) {
			return err(4, "该手机号已是企业成员");
		}
		st.invites.add(me.company.id + ":" + mobile);
		BackendServer.log("invite " + mobile + " to company " + me.company.code);
		return ok("邀请成功，请通知同事用企业码" + me.company.code + "加入");
	}

	/** 登录、注册、加入企业的应答：会话和用户信息（LoginUserInfo 的字段） */
	private JsonObject loginReply(Member m, String msg) {
		JsonObject o = ok(msg);
		o.addProperty("sessionid", st.newSession(m));
		o.addProperty("register_hx_pwd", m.account.hxpwd);
		o.addProperty("bootpic", "");
		o.addProperty("trace_interval", m.company.traceInterval);
		o.addProperty("id", m.id);
		o.addProperty("userid", m.id);
		o.addProperty("name", m.account.name);
		o.addProperty("login_username", m.account.mobile);
		o.addProperty("mobileno", m.account.mobile);
		o.addProperty("faceurl", m.account.faceurl);
		o.addProperty("sex", m.account.sex);
		o.addProperty("email", m.account.email);
		o.addProperty("jobno", m.jobno);
		o.addProperty("rank", m.rank);
		o.addProperty("myrole", m.role);
		o.addProperty("sys_company_code", m.company.code);
		o.addProperty("sys_company_name", m.company.name);
		o.addProperty("sys_company_id", m.company.id);
		o.addProperty("sys_department_id", m.departmentId);
		o.addProperty("sys_department_name", m.departmentName);
		return o;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
