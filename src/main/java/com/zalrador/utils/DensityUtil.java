package com.zalrador.utils;

import android.content.Context;

import org.lorreno.utils.ScreenUtil;

/**
 * dp 与 px 换算，same job as ScreenUtil.dip2px.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return ScreenUtil.dip2px(context, dpValue);
	}
}
