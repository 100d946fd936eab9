package com.zalrador.base;

import android.view.KeyEvent;

/**
 * Base for the app's inner screens: everything BaseMainActivity does (EventBus and AppManager
 * registration, Umeng pages, photo flow, helpers such as context, TAG, myToast, bShowNetWorkOk)
 * except the exit on a second back press. Back closes the screen as usual.
 */
public class BaseActivity extends BaseMainActivity {

	/**
	 * 返回键按系统默认处理：先交给界面控件，再走 onKeyDown/onKeyUp（onBackPressed 关闭本页）。
	 * Other keys go through BaseMainActivity unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		// as Activity.dispatchKeyEvent
		onUserInteraction();
		return getWindow().superDispatchKeyEvent(event)
				|| event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this);
	}
}
