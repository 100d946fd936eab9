package com.zalrador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that reports horizontal swipes over it, its children included. A swipe is a
 * touch that ends at least SWIPE_DISTANCE_DP to the side of where it began and moved more
 * sideways than up or down. The children still get every event.
 */
public class DetectTouchGestureLayout extends LinearLayout {

	private static final int SWIPE_DISTANCE_DP = 50;

	public interface onSwipeGestureListener {
		/** 手指向右滑 **/
		void onRightSwipe();

		/** 手指向左滑 **/
		void onLeftSwipe();
	}

	private onSwipeGestureListener mListener;
	private float mDownX, mDownY;
	private final int mSwipeDistance;

	public DetectTouchGestureLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSwipeDistance = (int) (SWIPE_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setSwipeGestureListener(onSwipeGestureListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Claim the gesture even when no child takes it, so the rest of it arrives here.
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mListener != null && Math.abs(dx) >= mSwipeDistance && Math.abs(dx) > Math.abs(dy)) {
				if (dx > 0) {
					mListener.onRightSwipe();
				} else {
					mListener.onLeftSwipe();
				}
			}
			break;
		}
		return handled;
	}
}
