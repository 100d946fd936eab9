package com.zalrador.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrador.utils.Logger;

/**
 * 提醒服务：由 MyApplication.startDateService 启动，int 参数 "time" 为提醒间隔，保存到下次启动。
 */
public class ReminderService extends Service {

	private static final String TAG = "ReminderService";
	private int time = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			time = intent.getIntExtra("time", time);
		}
		Logger.e(TAG, "onStartCommand time:" + time);
		// Restarted by the system if killed, keeping the service running.
		return START_STICKY;
	}
}
