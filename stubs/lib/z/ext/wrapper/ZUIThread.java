/*
 * Stand-in for the z.ext library: runs jobs on the main thread.
 */
package z.ext.wrapper;

import android.os.Handler;
import android.os.Looper;

public class ZUIThread {
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static void postDelayed(Runnable r, long delayMillis) {
		sHandler.postDelayed(r, delayMillis);
	}
}
