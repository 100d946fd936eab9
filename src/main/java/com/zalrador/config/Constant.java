/*
 * Fixed settings shared across the app: activity request codes, image sizes, platform app
 * identifiers, intent and storage key names, and the contact upload period.
 */
package com.zalrador.config;

public class Constant {
    public final static boolean isMD5 = true;                       // 是否启用md5加密
    /**
     * The four request codes are album 1, camera 2, album crop 3 and camera crop 4. They must stay
     * distinct so a result handler can tell which request returned.
     */
    public final static int CAMERA_REQUEST_CODE = 2;
    public final static int ALBUM_REQUEST_CODE = 1;
    public final static int CROP_ALBUM_REQUEST_CODE = 3;
    public final static int CROP_CAMERA_REQUEST_CODE = 4;

    /**
     * The logo is square at 178 by 178, while list avatars are 120 by 120.
     */
    public final static int LOGO_W = 178;                           // 背景图宽
    public final static int LOGO_H = 178;                           // 背景图高

    public final static int IC_USER_WIDTH = 120;                      //列表头像宽
    public final static int IC_USER_HIGH = 120;                       //列表头像高

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_KEY = "YOUR_WECHAT_APP_KEY";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";

    public static final String key_account = "account";
    public static final String key_pwd = "pwd";
    public static final String key_checkcode = "checkcode";
    public static final String key_url = "url";
    public static final String key_title = "title";
    public static final String key_obj = "keyobj";

    public final static String baidu_address = "address";
    public final static String baidu_lon = "lon";
    public final static String baidu_lat = "lat";

    public final static String DEFAULT_ADDRESS = "default_address";
    public final static String SEARCH_RECORD = "search_record";

    //    === 上传通讯录
    public final static String UPLOAD_CONTACT = "upload_contact";
    /**
     * The period is measured in days. Converted to milliseconds it is 7 × 86,400,000 =
     * 604,800,000.
     */
    public final static int UPLOAD_CONTACT_CYCLE = 7;        // 上传通讯录的周期，单位天
}
