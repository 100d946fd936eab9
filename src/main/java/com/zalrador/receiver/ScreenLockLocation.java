package com.zalrador.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.zalrador.utils.Logger;

/**
 * Latest location for the requests (getLat/getLng), fed by MyApplication's location listener.
 * When the screen is locked it holds a partial wake lock so the next fix still arrives; the
 * listener releases it on that fix through releaseWackLock.
 */
public class ScreenLockLocation {

	private static final String TAG = "ScreenLockLocation";
	// 锁屏后最多保持唤醒的时间（毫秒）
	private static final long WAKE_TIMEOUT = 60 * 1000;

	private final Context context;
	private PowerManager.WakeLock wakeLock;
	private double lat = 0;
	private double lng = 0;

	private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			acquireWakeLock();
		}
	};

	public ScreenLockLocation(Context context) {
		this.context = context;
		context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	/**
	 * 定位结果到达时记录经纬度
	 */
	public synchronized void setLocation(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	/**
	 * 纬度，未定位时为0
	 */
	public synchronized double getLat() {
		return lat;
	}

	/**
	 * 经度，未定位时为0
	 */
	public synchronized double getLng() {
		return lng;
	}

	private synchronized void acquireWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire(WAKE_TIMEOUT);
			Logger.e(TAG, "acquireWakeLock");
		} catch (SecurityException e) {
			// Without the WAKE_LOCK permission the fixes simply pause while the screen is off.
			Logger.e(TAG, "acquireWakeLock:" + e.getMessage());
		}
	}

	/**
	 * 释放锁屏时取得的唤醒锁，未持有时不做任何事
	 */
	public synchronized void releaseWackLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			Logger.e(TAG, "releaseWackLock");
		}
	}
}
