/*
 * Calls View.postOnAnimation, which runs the runnable on the next animation frame, API 16+.
 */
package com.zalrador.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * PhotoView - SDK特殊处理支持
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
