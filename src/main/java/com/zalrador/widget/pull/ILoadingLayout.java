/*
 * Setters for a pull-to-refresh loading layout: its last-updated, pull, release and refreshing
 * labels, the loading drawable and the text typeface.
 */
package com.zalrador.widget.pull;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 设置释放刷新
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置下拉刷新
     * @param pullLabel
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置正在刷新
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setLoadingDrawable(Drawable drawable);

    /**
     * 设置字体
     * @param tf
     */
    public void setTextTypeface(Typeface tf);
}
