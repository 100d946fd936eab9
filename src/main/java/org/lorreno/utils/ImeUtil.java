/*
 * Hides the soft keyboard by passing the window token of the activity's decor view to the input
 * method manager, whichever view has focus.
 */
package org.lorreno.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class ImeUtil {

	/** 收起界面上的软键盘 */
	public static void hideIme(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
