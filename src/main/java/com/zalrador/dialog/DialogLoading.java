/*
 * Keeps one app-wide loading dialog and the callback for it being cancelled. showLoading closes
 * any earlier dialog, together with its callback, before building a new one. The back key and the
 * "取消" view both go through Dialog.cancel, so they reach the same listener. That listener clears
 * the shared state, then calls onListen(true). dimissLoading clears the same state without calling
 * the callback.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrorio.R;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

/**
 * 全局唯一的加载对话框：showLoading 先关掉上一个。A cancelable dialog closes with the back key;
 * after setTextCallback it also shows a "取消" button, and either way of cancelling calls
 * onListen(true).
 */
public class DialogLoading {

	private static final String TAG = "DialogLoading";
	/**
	 * Eager singleton; every caller shares the dialog, tip view and callback fields below.
	 */
	private static final DialogLoading instance = new DialogLoading();

	private Dialog dialog;
	private TextView tipTextView;
	private TextView cancelView;
	private boolean cancelable;
	private CancelCallback callback;

	/** 取消加载时的回调，flag 为 true 表示用户取消 */
	public interface CancelCallback {
		void onListen(boolean flag);
	}

	private DialogLoading() {
	}

	public static DialogLoading getInstance() {
		return instance;
	}

	/** 默认文字"加载中..."，可用返回键取消 */
	public void showLoading(Context context) {
		showLoading(context, null, true);
	}

	public void showLoading(Context context, String msg, boolean cancelable) {
		// This drops the previous dialog's callback without calling it, so setTextCallback must be
		// called again after each show.
		dimissLoading();
		this.cancelable = cancelable;
		final Dialog d = new Dialog(context, R.style.MyDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		tipTextView = (TextView) view.findViewById(R.id.loading_tip_tv);
		tipTextView.setText(StringUtil.isBlank(msg) ? context.getString(R.string.dialog_loading_tip) : msg);
		cancelView = (TextView) view.findViewById(R.id.loading_cancel_tv);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calling cancel instead of dismiss routes the tap through the cancel listener, so
				// the callback fires just as it does for the back key.
				d.cancel();
			}
		});
		d.setContentView(view);
		d.setCanceledOnTouchOutside(false);
		d.setCancelable(cancelable);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				// The callback is read and the fields are cleared before it runs, so a callback
				// that calls showLoading again keeps its new dialog.
				CancelCallback cb = callback;
				dialog = null;
				callback = null;
				if (cb != null) {
					cb.onListen(true);
				}
			}
		});
		d.show();
		dialog = d;
	}

	/** 设置取消回调；对话框可取消时显示"取消"按钮 */
	public void setTextCallback(CancelCallback callback) {
		this.callback = callback;
		// cancelView exists only after the first showLoading, so calling this earlier throws a
		// NullPointerException.
		cancelView.setVisibility(cancelable ? View.VISIBLE : View.GONE);
	}

	/** 提示文字（如上传进度） */
	public TextView getTipTextView() {
		return tipTextView;
	}

	public void dimissLoading() {
		// The fields are cleared before the showing check, so a dialog that is already hidden
		// still loses its callback.
		Dialog d = dialog;
		dialog = null;
		callback = null;
		if (d == null || !d.isShowing()) {
			return;
		}
		try {
			d.dismiss();
		} catch (IllegalArgumentException e) {
			// the activity's window is already gone
			Logger.e(TAG, "dimissLoading:" + e.getMessage());
		}
	}
}
