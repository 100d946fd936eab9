// Stand-in for the app's backend (test support, not part of the app): the in-memory store.
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Accounts (one per mobile number), companies, memberships, sessions, codes, invitations, files. */
final class Store {
	static final class Account {
		String mobile, password, name, faceurl = "", sex = "", email = "";
		final String hxpwd;

		Account(String mobile, String password, String name, String hxpwd) {
			this.mobile = mobile;
			this.password = password;
			this.name = name;
			this.hxpwd = hxpwd;
		}
	}

	static final class Company {
		final int id;
		final String code;
		String name;
		int traceInterval = 5;

		Company(int id, String code, String name) {
			this.id = id;
			this.code = code;
			this.name = name;
		}
	}

	/** 企业成员；id 即 userid。role: "1" 超级管理员, "2" 管理员, "3" 员工 */
	static final class Member {
		final int id;
		final Company company;
		final Account account;
		String role, jobno = "", rank = "", remark = "", myrights = "", departmentId = "0", departmentName = "", status = "1";

		Member(int id, Company company, Account account, String role) {
			this.id = id;
			this.company = company;
			this.account = account;
			this.role = role;
		}

		boolean admin() {
			return role.equals("1") || role.equals("2");
		}
	}

	static final class Department {
		final int id;
		final Company company;
		int pid;
		String name;

		Department(int id, Company company, int pid, String name) {
			this.id = id;
			this.company = company;
			this.pid = pid;
			this.name = name;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	final List<Account> accounts = new ArrayList<Account>();
	final List<Company> companies = new ArrayList<Company>();
	final List<Member> members = new ArrayList<Member>();
	final List<Department> departments = new ArrayList<Department>();
	final Map<String, Member> sessions = new HashMap<String, Member>();
	final Map<String, String> codes = new HashMap<String, String>();
	/** "companyId:mobile" */
	final Set<String> invites = new HashSet<String>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String newestVersion, updateMsg = "", download = "";
	/** plain stored lists by kind ("modules", "meetings", ...): JSON items, each with a unique "id" */
	final Map<String, List<JsonObject>> lists = new HashMap<String, List<JsonObject>>();

	int nextId() {
		return nextId++;
	}

	List<JsonObject> list(String kind) {
		return lists.computeIfAbsent(kind, k -> new ArrayList<JsonObject>());
	}

	/** the item of that kind whose id is this text, or null */
	JsonObject item(String kind, String id) {
		return list(kind).stream().filter(o -> o.get("id").getAsString().equals(id)).findFirst().orElse(null);
	}

	Account account(String mobile) {
		return accounts.stream().filter(a -> a.mobile.equals(mobile)).findFirst().orElse(null);
	}

	/** 该号码的账号，没有时新建 */
	Account accountFor(String mobile, String password, String name) {
		Account a = account(mobile);
		if (a == null) {
			a = new Account(mobile, password, name, Long.toHexString(random.nextLong()));
			accounts.add(a);
		}
		return a;
	}

	Company company(String code) {
		return companies.stream().filter(c -> c.code.equals(code)).findFirst().orElse(null);
	}

	Company companyByName(String name) {
		return companies.stream().filter(c -> c.name.equals(name)).findFirst().orElse(null);
	}

	/** 企业码：6 位数字，不重复 */
	Company newCompany(String name) {
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000));
		} while (company(code) != null);
		Company c = new Company(nextId(), code, name);
		companies.add(c);
		return c;
	}

	Member newMember(Company c, Account a, String role) {
		Member m = new Member(nextId(), c, a, role);
		members.add(m);
		return m;
	}

	List<Member> members(Predicate<Member> p) {
		return members.stream().filter(p).collect(Collectors.toList());
	}

	Member member(Company c, String mobile) {
		List<Member> ms = members(m -> m.company == c && m.account.mobile.equals(mobile));
		return ms.isEmpty() ? null : ms.get(0);
	}

	Member member(int id) {
		return members.stream().filter(m -> m.id == id).findFirst().orElse(null);
	}

	/** the member of me's company whose userid is this text, or null */
	Member colleague(Member me, String id) {
		List<Member> ms = members(m -> m.company == me.company && String.valueOf(m.id).equals(id));
		return ms.isEmpty() ? null : ms.get(0);
	}

	Department newDepartment(Company c, String name, int pid) {
		Department d = new Department(nextId(), c, pid, name);
		departments.add(d);
		return d;
	}

	Department department(int id) {
		return departments.stream().filter(d -> d.id == id).findFirst().orElse(null);
	}

	String newSession(Member m) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, m);
		return id;
	}

	void endSessions(Account a) {
		sessions.values().removeIf(m -> m.account == a);
	}

	/** 生成 6 位验证码，写到日志 */
	String newCode(String mobile, String why) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		BackendServer.log("vericode " + mobile + " = " + code + " (" + why + ")");
		return code;
	}

	/** 验证码正确则作废并返回 true */
	boolean useCode(String mobile, String code) {
		String c = codes.get(mobile);
		if (c != null && !code.isEmpty() && c.equals(code)) {
			codes.remove(mobile);
			return true;
		}
		return false;
	}
}
