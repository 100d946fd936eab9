/*
 * Shows a confirm-deletion dialog with OK and cancel buttons, both of whose clicks go to the
 * single listener set through setOnClickListener. It can't be dismissed by touching outside.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alrorio.R;

public class DeleteOptionDialog {
	private Dialog dialog;
	private Button btn_cancel;
	private Button btn_ok;
	private Context context;
	
	public DeleteOptionDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("确定删除？");
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
	}

	/**
	 * Both buttons share this listener, which tells them apart by the clicked view.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
