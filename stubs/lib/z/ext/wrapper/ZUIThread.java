/*
 * Stand-in for the z.ext library: runs jobs on the main thread.
 */
package z.ext.wrapper;

import android.os.Handler;
import android.os.Looper;

public class ZUIThread {
	private static Handler sHandler;

	private static synchronized Handler handler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public static void postDelayed(Runnable r, long delayMillis) {
		handler().postDelayed(r, delayMillis);
	}
}
