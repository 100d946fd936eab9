package com.zalrador.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshBase around a plain ListView. Pull down at the first row refreshes, pull up at
 * the last row loads more; an empty list accepts both.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (the id among them) stay on this wrapper, so findViewById finds it.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View first = lv.getChildAt(0);
		return lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		if (lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
