package com.zalrador.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical box holding a loading label, the refreshable view and a second loading label.
 * Dragging down while the view shows its first row, or up while it shows its last row, by more
 * than PULL_DISTANCE_DP and letting go calls the listener. setRefreshing() only shows the label;
 * onRefreshComplete hides it again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动多远松手才刷新 **/
	private static final int PULL_DISTANCE_DP = 60;

	public static enum Mode {
		/** 不能拉动 **/
		DISABLED,
		/** 可下拉刷新，也可上拉加载 **/
		BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		/** 下拉刷新 **/
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载 **/
		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private TextView mHeaderLabel;
	private TextView mFooterLabel;
	private Mode mMode = Mode.BOTH;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private boolean mRefreshing = false;
	// true while the current or last pull started from the top
	private boolean mPullFromStart = true;
	private boolean mBeingDragged = false;
	private float mDownY;
	private final int mTouchSlop;
	private final int mPullDistance;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		mHeaderLabel = newLabel(context);
		mFooterLabel = newLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLabel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, pad, 0, pad);
		label.setVisibility(View.GONE);
		return label;
	}

	/** 生成被包裹的控件 **/
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 已在第一行顶部，可以下拉 **/
	protected abstract boolean isReadyForPullStart();

	/** 已在最后一行底部，可以上拉 **/
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (mode == Mode.DISABLED) {
			hideLabels();
		}
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Shows the refreshing label at the end that was last pulled (the top if none). It does not
	 * call the listener: the callers call it from inside the listener.
	 */
	public final void setRefreshing() {
		mRefreshing = true;
		TextView label = mPullFromStart ? mHeaderLabel : mFooterLabel;
		label.setText(mPullFromStart ? "正在刷新..." : "正在加载...");
		label.setVisibility(View.VISIBLE);
	}

	/** Ends the refreshing state; the callers always pass false (no delay). */
	public final void onRefreshComplete(boolean smooth) {
		mRefreshing = false;
		hideLabels();
	}

	private void hideLabels() {
		mHeaderLabel.setVisibility(View.GONE);
		mFooterLabel.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mPullFromStart = true;
				mBeingDragged = true;
			} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
				mPullFromStart = false;
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty list.
			mDownY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mBeingDragged && Math.abs(dy) > mTouchSlop) {
				mPullFromStart = dy > 0;
				mBeingDragged = mPullFromStart ? isReadyForPullStart() : isReadyForPullEnd();
			}
			if (mBeingDragged) {
				boolean far = Math.abs(dy) >= mPullDistance;
				TextView label = mPullFromStart ? mHeaderLabel : mFooterLabel;
				if (mPullFromStart) {
					label.setText(far ? "松开立即刷新" : "下拉刷新");
				} else {
					label.setText(far ? "松开加载更多" : "上拉加载更多");
				}
				label.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mBeingDragged) {
				mBeingDragged = false;
				if (Math.abs(ev.getY() - mDownY) >= mPullDistance) {
					callRefreshListener();
				} else {
					hideLabels();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			hideLabels();
			return true;
		}
		return false;
	}

	/** 松手后通知监听者；列表随后调用 onRefreshComplete **/
	private void callRefreshListener() {
		if (mOnRefreshListener2 == null) {
			hideLabels();
			return;
		}
		setRefreshing();
		if (mPullFromStart) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}
}
