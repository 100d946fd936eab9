/*
 * Returns the device brand and model from android.os.Build.
 */
package com.zalrador.utils;

import android.os.Build;

/**
 * 手机品牌和型号
 */
public class PhoneInfoUtil {

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModels() {
		return Build.MODEL;
	}
}
