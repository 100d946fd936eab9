/*
 * Central table of request paths and absolute web addresses used by the app. The relative entries
 * begin with a slash and carry no host, so a caller must join them to a base address before
 * sending. ADDLOG ends with a question mark so query parameters can follow it directly. The chat
 * entry ends with an empty refer= parameter, so its value is appended by the caller.
 */
package com.zalrador.comm;

/**
 * Every member is a compile-time string constant, so the values are inlined into calling classes.
 * Changing one therefore needs those callers recompiled.
 */
public class UrlConstant {


    /**
     * 1.更新个人信息
     */
    public static final String UPDATEUSERINFO = "/updateuserinfo/";

    /**
     * 2.添加日志
     */
    public static final String ADDLOG = "/addLog/?";

    /**
     * 3.保存上传日志
     */
    public static final String LOGSAVE = "/logsave/";

    /**
     * 4.工具箱
     */
    public static final String TOOLBOX = "http://www.vendor.example/webApp/gjx.html";

    /**
     * 5.合作洽谈
     */
    public static final String CHAT_LOOYUOMS = "http://chat.looyuoms.com/chat/chat/p.do?c=LOOYU_C_ID&f=LOOYU_F_ID&g=LOOYU_G_ID&refer=";

    /**
     * 6.漂单办理
     */
    public static final String weiApply = "http://www.vendor.example/webApp/wyy.html";

    /**
     * 1,上传通讯录接口:单对单上传
     */
    public static final String REPEAT_BILL = "/repeat_bill/";

    /**
     * 2,上传通讯录接口:单对多上传
     */
    public static final String UPLOAD_ADDRESS = "/upload_address/";

    /**
     * 3,获取上传通讯录个数
     */
    public static final String GET_UPLOAD_ADDRESS_NUM = "/get_upload_address_num/";

    /**
     * 4,检查已注册的通讯录
     */
    public static final String ADDRESS_REGISTER_CHECK = "/address_register_check/";

    /**
     * 5,添加按钮日志
     */
    public static final String BUTTON_LOG = "/button_log/";

    /**
     * 6,获取用户经纬度
     */
    public static final String GET_USER_LNG_LAT = "/get_user_lng_lat/";

    /**
     * 7,获取好友列表
     */
    public static final String SET_FRIENDS_POS_GET = "/set_friends_postsiton_get/";

    /**
     * 系统级别消息
     */
    public final static String ICON_SYSTERM_MESSAGE = "http://a.vendor.example/APP/upload/notice_logo_url/dywl.png";

    /**
     * 广播消息
     */
    public final static String ICON_BROADMSG = "http://a.vendor.example/APP/upload/notice_logo_url/admin_broadcast.png";

    /**
     * 客服消息
     */
    public final static String ICON_KEFU = "http://a.vendor.example/APP/upload/notice_logo_url/kefu.png";
}
