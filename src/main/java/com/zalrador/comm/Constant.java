package com.zalrador.comm;

import android.content.Context;
import android.os.Build;

import com.zalrador.http.UrlConstantQdb;
import com.zalrador.utils.PackageInfoUtil;

/**
 * 接口地址和请求头的公共常量。
 * The base address is UrlConstantQdb.SJB unless the system property "qdb.base.url" names another
 * (tests and the start command point it at the local server). It is returned without a trailing
 * "/", because every path starts with "/".
 */
public class Constant {

	/** 系统属性：接口基地址 */
	public static final String KEY_BASE_URL = "qdb.base.url";

	/**
	 * 接口基地址（不以"/"结尾）
	 */
	public static String getUrl() {
		String base = System.getProperty(KEY_BASE_URL, UrlConstantQdb.SJB);
		return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
	}

	/**
	 * 支付接口地址：没有单独的支付服务，与接口基地址相同
	 */
	public static String getPayUrl() {
		return getUrl();
	}

	/**
	 * 请求头 User-Agent，例如 "qdblite/1.0.0 (Android 15; Pixel)"
	 */
	public static String getUserAgent(Context context) {
		return UrlConstantQdb.APP_TYPE + "/" + PackageInfoUtil.getAppVersion(context) + " (Android " + Build.VERSION.RELEASE
				+ "; " + Build.MODEL + ")";
	}
}
