package com.zalrador.utils;

import android.content.Context;

/**
 * Same job as PackageInfoUtil.getAppVersion, kept for its callers, so the version sent and the
 * version compared are one value.
 */
public class Utility {

	public static String getAppVersion(Context context) {
		return PackageInfoUtil.getAppVersion(context);
	}
}
