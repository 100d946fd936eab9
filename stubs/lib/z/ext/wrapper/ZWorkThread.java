/*
 * Stand-in for the z.ext library: runs jobs, one after another, on a worker thread.
 */
package z.ext.wrapper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class ZWorkThread {
	private static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ZWorkThread");
			t.setDaemon(true);
			return t;
		}
	});

	public static void postDelayed(Runnable r, long delayMillis) {
		sExecutor.schedule(r, delayMillis, TimeUnit.MILLISECONDS);
	}
}
