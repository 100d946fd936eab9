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

/** Accounts (one per mobile number), companies, memberships, sessions, codes, invitations, files. */
final class Store {
	static final class Account {
		final int id;
		String mobile, password, name, faceurl = "", sex = "", email = "";
		final String hxpwd;

		Account(int id, String mobile, String password, String name, String hxpwd) {
			this.id = id;
			this.mobile = mobile;
			this.password = password;
			this.name = name;
			this.hxpwd = hxpwd;
		}
	}

	static final class Company {
		final int id;
		final String code;
		String name, linkman, email = "", website = "";
		double lng, lat;
		int traceInterval = 5;

		Company(int id, String code, String name, String linkman) {
			this.id = id;
			this.code = code;
			this.name = name;
			this.linkman = linkman;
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
	}

	private final SecureRandom random = new SecureRandom();
	private int nextId = 1;
	final List<Account> accounts = new ArrayList<Account>();
	final List<Company> companies = new ArrayList<Company>();
	final List<Member> members = new ArrayList<Member>();
	final Map<String, Member> sessions = new HashMap<String, Member>();
	final Map<String, String> codes = new HashMap<String, String>();
	/** "companyId:mobile" */
	final Set<String> invites = new HashSet<String>();
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	String newestVersion, updateMsg = "", download = "";

	int nextId() {
		return nextId++;
	}

	Account account(String mobile) {
		for (Account a : accounts) {
			if (a.mobile.equals(mobile)) {
				return a;
			}
		}
		return null;
	}

	Account newAccount(String mobile, String password, String name) {
		Account a = new Account(nextId(), mobile, password, name, Long.toHexString(random.nextLong()));
		accounts.add(a);
		return a;
	}

	Company company(String code) {
		for (Company c : companies) {
			if (c.code.equals(code)) {
				return c;
			}
		}
		return null;
	}

	Company companyByName(String name) {
		for (Company c : companies) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	/** 企业码：6 位数字，不重复 */
	Company newCompany(String name, String linkman) {
		String code;
		do {
			code = String.valueOf(100000 + random.nextInt(900000));
		} while (company(code) != null);
		Company c = new Company(nextId(), code, name, linkman);
		companies.add(c);
		return c;
	}

	Member newMember(Company c, Account a, String role) {
		Member m = new Member(nextId(), c, a, role);
		members.add(m);
		return m;
	}

	List<Member> membersOf(Account a) {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members) {
			if (m.account == a) {
				list.add(m);
			}
		}
		return list;
	}

	List<Member> membersOf(Company c) {
		List<Member> list = new ArrayList<Member>();
		for (Member m : members) {
			if (m.company == c) {
				list.add(m);
			}
		}
		return list;
	}

	Member member(Company c, String mobile) {
		for (Member m : members) {
			if (m.company == c && m.account.mobile.equals(mobile)) {
				return m;
			}
		}
		return null;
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
