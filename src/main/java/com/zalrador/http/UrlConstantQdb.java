/*
 * Holds the endpoint constants for one server module: a base address, relative resource paths, and
 * complete page addresses. Relative paths all begin and end with "/" and are grouped by resource,
 * with sub-actions nested as further segments; for example, REPORT "/report/" is extended by
 * REPORT_COMMENT "/report/comment/". The class has no methods, and its only mutable member is the
 * bqdb switch.
 */
package com.zalrador.http;

/**
 * 类名 UrlConstantQdb 接口地址常量
 */
public class UrlConstantQdb {
    /**
     * A fixed type tag for this module, separate from the numeric apptype values ("70", "1") that
     * HttpUtil sends.
     */
    public static final String APP_TYPE="qdblite";
    /**
     * A complete base address with a trailing slash, unlike the relative path constants that
     * follow.
     */
    public static final String SJB = "http://www.service.example/";//启用的接口模块
	/**
	 * SYSLOG_TYPE nests one further segment under the same "/syslog/" root.
	 */
	public static final String SYSLOG = "/syslog/";
	public static final String SYSLOG_TYPE = "/syslog/type/";
	public static final String ADDLOGIN = "/joincompany/";
	public static final String ADDUSER = "/inviteUser/";
	/**
	 * Paths ending in "vericode/" nest under the path they extend: COMPANY_VERICODE under COMPANY,
	 * PASSWORD_RESET_VERICODE under PASSWORD_RESET, EXPERIENCE_VERICODE under EXPERIENCE, and
	 * MOBILENO_CHANGE_VERICODE under MOBILENO_CHANGE.
	 */
	public static final String COMPANY_VERICODE = "/company/vericode/";
	public static final String COMPANY = "/company/";
	public static final String COMPANY_SETTING = "/company/setting/";
	public static final String DEPARTMENT = "/department/";
	/**
	 * User changes follow the "/user/<field>/change/" shape, with one constant each for role,
	 * department, face and leader; USER_FRIENDS is a plain sub-path.
	 */
	public static final String USER = "/user/";
	public static final String USER_ROLE_CHANGE = "/user/role/change/";
	public static final String USER_DEPARTMENT_CHANGE = "/user/department/change/";
	public static final String USER_FACE_CHANGE = "/user/face/change/";
	public static final String USER_FRIENDS = "/user/friends/";
	public static final String USER_LEADER_CHANGE = "/user/leader/change/";
	public static final String FEEDBACK = "/feedback/";
	public static final String PASSWORD_CHANGE = "/password/change/";
	public static final String PASSWORD_RESET_VERICODE = "/password/reset/vericode/";
	public static final String PASSWORD_RESET = "/password/reset/";
	public static final String EXPERIENCE = "/experience/";
	public static final String EXPERIENCE_VERICODE = "/experience/vericode/";

	public static final String MOBILENO_CHANGE = "/mobileno/change/";
	public static final String MOBILENO_CHANGE_VERICODE = "/mobileno/change/vericode/";

	public static final String MODULES = "/modules/";
	public static final String MODULES_VISIBLE = "/modules/visible/";
	public static final String MODULES_ALL = "/modules/all/";
	public static final String SCHEDULER_EMINDER = "/schedulereminder/";
	/**
	 * Comment and praise sub-paths repeat across resources: partake, workteam, customer visit and
	 * report each have "<root>/comment/" and "<root>/praise/".
	 */
	public static final String PARTAKE = "/partake/";
	public static final String PARTAKE_COMMENT = "/partake/comment/";
	public static final String PARTAKE_PRAISE = "/partake/praise/";
	public static final String WORKTEAM = "/workteam/";
	public static final String WORKTEAM_DELETE = "/workteam/delete/";
	public static final String WORKTEAM_COMMENT = "/workteam/comment/";
	public static final String WORKTEAM_PRAISE = "/workteam/praise/";
	public static final String PUBLISHER = "/publisher/";
	public static final String ADVERTISING = "/advertising/";
	public static final String LBS = "/lbs/";
	public static final String CRON = "/cron/";
	/**
	 * SIGN has template, lbs, overtime and audit sub-paths, and SIGNOUT further below has
	 * condition and refresh.
	 */
	public static final String LOGOUT = "/logout/";
	public static final String LOGIN = "/login/";
	public static final String SIGN = "/sign/";
	public static final String SIGN_TEMPLATE = "/sign/template/";
	public static final String SIGN_LBS = "/sign/lbs/";
	public static final String SIGN_OVERTIME = "/sign/overtime/";
	public static final String SIGN_AUDIT = "/sign/audit/";

	public static final String SIGNOUT = "/signout/";
	public static final String SIGNOUT_CONDITION = "/signout/condition/";
	public static final String SIGNOUT_REFRESH = "/signout/refresh/";
	public static final String UPLOAD = "/upload/";

	public static final String COMOPPORTUNITY = "/comopportunity/";
	public static final String COMOPPORTUNITY_LOG = "/comopportunity/log/";
	public static final String COMOPPORTUNITY_MARK = "/comopportunity/mark/";
	/**
	 * Sits under the cron root although it is listed with the comopportunity paths, and it reuses
	 * their "/mark/" suffix.
	 */
	public static final String CRON_MARK = "/cron/mark/";

	public static final String UPDATE_CHECK = "/update/check/";

	/**
	 * Customer paths go two levels deep: comment and praise sit under visit, while visitlog is a
	 * separate segment directly under customer.
	 */
	public static final String CUSTOMER = "/customer/";
	public static final String CUSTOMER_VISIT = "/customer/visit/";
	public static final String CUSTOMER_VISIT_COMMENT = "/customer/visit/comment/";
	public static final String CUSTOMER_VISIT_PRAISE = "/customer/visit/praise/";
	public static final String CUSTOMER_VISITLOG = "/customer/visitlog/";
	public static final String CUSTOMER_TYPE = "/customer/type/";

	public static final String REPORT = "/report/";
	public static final String REPORT_COMMENT = "/report/comment/";
	public static final String REPORT_PRAISE = "/report/praise/";
	public static final String REPORT_CONDITION = "/report/condition/";
	public static final String REPORT_DETAIL = "/report/detail/";

	/**
	 * Meeting paths reach three segments under participant (staff, qrcode) and under sign
	 * (remark).
	 */
	public static final String MEETING = "/meeting/";
	public static final String MEETING_WEBTYPE = "/meeting/webtype/";
	public static final String MEETING_STAFF = "/meeting/staff/";
	public static final String MEETING_STATUS = "/meeting/status/";
	public static final String MEETING_SENDMAIL = "/meeting/sendmail/";
	public static final String MEETING_PARTICIPANT = "/meeting/participant/";
	public static final String MEETING_PARTICIPANT_STAFF = "/meeting/participant/staff/";
	public static final String MEETING_PARTICIPANT_QRCODE = "/meeting/participant/qrcode/";
	public static final String MEETING_SIGN = "/meeting/sign/";
	public static final String MEETING_SIGN_REMARK = "/meeting/sign/remark/";
	public static final String MEETING_MYMEETING = "/meeting/mymeeting/";

	public static final String GROUP = "/group/";
	public static final String TRAVEL = "/travel/";
	public static final String TRAVEL_EMPLOYEE = "/travel/employee/";
	/**
	 * Approval paths share the "<root>/approve/" shape for travel, leave, competing and expense,
	 * and EXPENSE_STATUS adds a status path beside it.
	 */
	public static final String TRAVEL_APPROVE = "/travel/approve/";
	public static final String LEAVE = "/leave/";
	public static final String LEAVE_APPROVE = "/leave/approve/";
	public static final String COMPETING = "/competing/";
	public static final String COMPETING_APPROVE = "/competing/approve/";
	public static final String EXPENSE = "/expense/";
	public static final String EXPENSE_STATUS = "/expense/status/";
	public static final String EXPENSE_APPROVE = "/expense/approve/";
	public static final String SIGNPOINT = "/signpoint/";
	public static final String VISIT_PLAN = "/visitplan/";
	/**
	 * Both group sub-paths nest under "/group/", apart from where GROUP is declared.
	 */
	public static final String GROUP_USERS = "/group/users/";
	public static final String CONTRACT = "/contract/";
	public static final String GROUP_QUERY = "/group/query/";

	//直接访问地址
	public static final String KAO_QIN = "http://user.vendor.example/m_attendance";	//考勤首页地址
	/**
	 * These, like KAO_QIN above, are complete addresses rather than paths relative to SJB.
	 */
	public static final String APPWIZARD_MEETING="http://www.vendor.example/wap_jygx/305.html";  //会议签到操作流程
	public static final String APPWIZARD_SIGN="http://www.vendor.example/wap_jygx/1183.html";
	public static final String COMPANYPAGE_HELP="http://m.vendor.example/help/";  //帮助中心
	public static final String COMPANYPAGE_ON_LINE_ORDER="http://m.vendor.example/buy/";  //在线购买
	public static final String COMPANYPAGE_EXPERIENCE="http://www.vendor.example/wap_jygx/";  //体验开通
	public static final String COMPANYPAGE_SERVICE_PRICE="http://m.vendor.example/price/";  //服务价格
	public static final String COMPANYPAGE_SETTING="http://www.vendor.example/help/index.html";
	public static final String COMPANYPAGE="http://m.vendor.example/about/";  //关于
	
	/**
	 * Public, static and not final, so any code can change it at runtime and the change is seen
	 * across the whole process; it starts as true.
	 */
	public static boolean bqdb = true;//启用这个模块的开关

}
