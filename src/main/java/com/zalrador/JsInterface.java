/*
 * javaFunction notifies the registered listener if one is set and logs every call. Each call to
 * setWvClientClickListener replaces the previous listener.
 */
package com.zalrador;

import com.zalrador.utils.Logger;

public class JsInterface {

	private wvClientClickListener wvEnventPro = null;

	public void setWvClientClickListener(wvClientClickListener wvobj) {
		wvEnventPro = wvobj;
		Logger.e("JsInterface","setWvClientClickListener");
	}

	public void javaFunction() {
		if (wvEnventPro != null) {
			wvEnventPro.wvHasClickEnvent();
		}
		Logger.e("JsInterface","javaFunction");
	}

	public interface wvClientClickListener {
		void wvHasClickEnvent();
	}
}
