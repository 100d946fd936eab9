package org.lorreno.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息和外部存储
 */
public class DeviceUtil {

	/** 设备型号 */
	public static String getDevice() {
		return Build.MODEL;
	}

	/**
	 * The IMEI where the system still gives it; otherwise (no permission, API 29 and later) the
	 * ANDROID_ID; "" when neither is known.
	 */
	public static String getIMEI(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null && id.length() > 0) {
				return id;
			}
		} catch (SecurityException e) {
			// API 29 and later give it to system apps only
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** 外部存储已挂载可写 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 外部存储可用字节数 */
	public static long getAvailaleSize() {
		try {
			return Environment.getExternalStorageDirectory().getUsableSpace();
		} catch (Exception e) {
			return 0;
		}
	}
}
