package com.zalrador.agent.comm;

import android.content.Context;
import android.util.Log;

import com.zalrador.agent.utils.SharedPreferencesUtil;

/**
 * 代理模块入口：init 记下当前手机号（代理自己的偏好设置），setDebugModel 打开调试日志。
 */
public class QdbAgent {

	private static final String TAG = "QdbAgent";
	private static boolean debugModel = false;

	/**
	 * Call before init; true logs what the agent does.
	 */
	public static void setDebugModel(boolean debug) {
		debugModel = debug;
	}

	public static void init(Context context, String mobile) {
		SharedPreferencesUtil.savePhoneNum(context, mobile);
		if (debugModel) {
			Log.d(TAG, "init mobile:" + mobile);
		}
	}
}
