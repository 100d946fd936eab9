package com.zalrador.dialog;

import android.app.Activity;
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
 * 全局唯一的加载对话框。
 * One dialog at a time: showLoading on the same context while it shows only changes the text and
 * the cancel setting, another context replaces it. A cancelable dialog closes with the back key;
 * after setTextCallback it also shows a "取消" button, and either way of cancelling calls
 * onListen(true). Each showLoading drops the previous callback.
 */
public class DialogLoading {

	private static final String TAG = "DialogLoading";
	private static DialogLoading instance;

	private Dialog dialog;
	private Context dialogContext;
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

	public static synchronized DialogLoading getInstance() {
		if (instance == null) {
			instance = new DialogLoading();
		}
		return instance;
	}

	/** 默认文字"加载中..."，可用返回键取消 */
	public void showLoading(Context context) {
		showLoading(context, null, true);
	}

	public void showLoading(Context context, String msg, boolean cancelable) {
		callback = null;
		this.cancelable = cancelable;
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			Logger.e(TAG, "showLoading: activity is finishing");
			return;
		}
		if (dialog == null || !dialog.isShowing() || dialogContext != context) {
			dimissLoading();
			createDialog(context);
		}
		if (StringUtil.isBlank(msg)) {
			tipTextView.setText(R.string.dialog_loading_tip);
		} else {
			tipTextView.setText(msg);
		}
		cancelView.setVisibility(View.GONE);
		dialog.setCancelable(cancelable);
		if (!dialog.isShowing()) {
			try {
				dialog.show();
			} catch (Exception e) {
				// a context that is no activity, or a window already gone
				Logger.e(TAG, "showLoading:" + e.getMessage());
				dialog = null;
				dialogContext = null;
			}
		}
	}

	private void createDialog(Context context) {
		final Dialog d = new Dialog(context, R.style.MyDialogStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		tipTextView = (TextView) view.findViewById(R.id.loading_tip_tv);
		cancelView = (TextView) view.findViewById(R.id.loading_cancel_tv);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.cancel();
			}
		});
		d.setContentView(view);
		d.setCanceledOnTouchOutside(false);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface di) {
				CancelCallback cb = callback;
				callback = null;
				if (dialog == d) {
					dialog = null;
					dialogContext = null;
				}
				if (cb != null) {
					cb.onListen(true);
				}
			}
		});
		dialog = d;
		dialogContext = context;
	}

	/** 设置取消回调；对话框可取消时显示"取消"按钮 */
	public void setTextCallback(CancelCallback callback) {
		this.callback = callback;
		if (cancelView != null && dialog != null && dialog.isShowing()) {
			cancelView.setVisibility(cancelable && callback != null ? View.VISIBLE : View.GONE);
		}
	}

	/** 提示文字（如上传进度）；关闭后仍返回最后一个对话框的控件，从未显示过时为 null */
	public TextView getTipTextView() {
		return tipTextView;
	}

	public void dimissLoading() {
		Dialog d = dialog;
		dialog = null;
		dialogContext = null;
		callback = null;
		if (d == null) {
			return;
		}
		try {
			if (d.isShowing()) {
				d.dismiss();
			}
		} catch (Exception e) {
			// the activity's window is already gone
			Logger.e(TAG, "dimissLoading:" + e.getMessage());
		}
	}
}
