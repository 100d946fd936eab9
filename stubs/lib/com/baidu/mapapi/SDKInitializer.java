/*
 * Stand-in for the Baidu map SDK: start-up call. The stand-in draws no tiles, so it only keeps the
 * application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}
}
