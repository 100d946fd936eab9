/*
 * Names the string keys under which user profile fields, company and department identity, login
 * details, a role list and a phonebook version are stored or passed between components.
 */
package com.zalrador.config;

/**
 * The fields are public static but not final, so any code can reassign a key and every later
 * lookup uses the new value. Because they are not compile-time constants, they also cannot serve
 * as switch case labels.
 */
public class CommKey {

    public static String key_data = "key_data";
    public static String key_type = "key_type";
    public static String key_name = "key_name";
    public static String type_name = "type_name";
    public static String url_path = "url_path";
    public static String check_result = "check_result";
    public static String key_faceurl = "key_faceurl";

    public static String key_nickname = "key_nickname";
    public static String key_sex = "key_sex";
    public static String key_mobileno = "key_mobileno";
    public static String key_remark = "key_remark";
    public static String key_userid = "key_userid";


    public static String key_isfirstenbroadcast = "key_isfirstenbroadcast";
    public static String key_areasearch = "key_areasearch";

    /**
     * companyid，companycode ，companyname
     * 人员所在的公司ID，公司代码，公司名称
     */
    public static String key_companyid = "companyid";
    /**
     * Like key_companyid above, these stored values drop the key_ prefix the field names carry.
     * The field name is therefore not the key string itself.
     */
    public static String key_companycode = "companycode";
    public static String key_companyname = "companyname";
    public static String key_login_username = "login_username";
    public static String key_departmentname = "departmentname";
    public static String key_departmentid = "departmentid";
    public static String key_pwd_qdb = "pwd_qdb";
    public static String key_bremberpwd = "bremberpwd";
    public static String key_getuserinfo = "getuserinfo";

    /**
     * Per the myrole note below, key_myrole holds several names joined with commas, so readers
     * must split on commas.
     */
    public static String key_phonebook_ver = "key_phonebook_ver";

    /**
     * myrole=把我拉入高级群的老板们，多个逗号拼接
     */

    public static String key_myrole = "key_myrole";


}
