package com.zalrador.zxing.executor;

import android.os.AsyncTask;

/**
 * Executes an {@link AsyncTask} through a swappable implementation.
 */
public interface AsyncTaskExecInterface {

	<T> void execute(AsyncTask<T,?,?> task, T... args);

}
