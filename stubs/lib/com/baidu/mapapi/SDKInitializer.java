/*
 * Stand-in for the Baidu map SDK: start-up call. The stand-in draws no tiles, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
