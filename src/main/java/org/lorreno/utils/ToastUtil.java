/*
 * Shows toast messages from any thread by posting the work to the main looper, where posted calls
 * run one after another. One shared Toast is kept and reused, so a new message replaces the text
 * and duration of the toast on screen instead of queuing behind it. The toast is made with the
 * Context of the first call that finds none.
 */
package org.lorreno.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast = null;
	private static Object synObj = new Object();

	public static void showMessage(final Context context,final String msg) {
		showMessage(context,msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context context,final int msg) {
		showMessage(context,msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context context, final CharSequence msg,final int len) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(context, msg, len);
					}
					toast.show();
				}
			}
		});
	}

	/**
	 * Same as the CharSequence version, but msg is a string resource id that the toast resolves.
	 */
	public static void showMessage(final Context context, final int msg,final int len) {
		handler.post(new Runnable() {
			public void run() {
				synchronized (synObj) {
					if (toast != null) {
						toast.setText(msg);
						toast.setDuration(len);
					} else {
						toast = Toast.makeText(context, msg, len);
					}
					toast.show();
				}
			}
		});
	}
}
