package com.zalrador.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Side menu beside the content: the first child is the menu, the rest is the content. The menu
 * starts closed; toggle opens or closes it, closeMenu closes it.
 */
public class SlidingMenu extends LinearLayout {

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		closeMenu();
	}

	public void closeMenu() {
		getChildAt(0).setVisibility(View.GONE);
	}

	public void toggle() {
		View menu = getChildAt(0);
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
