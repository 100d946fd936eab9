/*
 * A started service that binds to no one: onBind returns null and nothing else is overridden.
 */
package com.zalrador.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 提醒服务：由 MyApplication.startDateService 启动（"time" 为提醒间隔）。没有要提醒的事，只保持运行。
 */
public class ReminderService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
