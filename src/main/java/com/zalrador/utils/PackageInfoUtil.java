package com.zalrador.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本信息
 */
public class PackageInfoUtil {

	/** versionName of the manifest, e.g. "1.0.0"; "" when it cannot be read */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			Logger.e("PackageInfoUtil", "getAppVersion:" + e.getMessage());
			return "";
		}
	}
}
