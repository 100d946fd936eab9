/*
 * Builds a dialog for picking a query time range, with start and end rows plus OK and cancel
 * buttons. The caller passes one listener that receives clicks from all four views, and fills the
 * start and end text views it gets from the getters; the dialog itself reads no times.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrorio.R;

public class ChooseTimeDialog {
	private Dialog dialog;
	private Context context;
	private Button btn_cancel;
	private Button btn_ok;
	private RelativeLayout start_rl,end_rl;
	private TextView tv_starttime,tv_endtime;

	public ChooseTimeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.MyDialogStyle); 
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.choose_time_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		start_rl = (RelativeLayout)dialog.findViewById(R.id.start_rl);
		end_rl = (RelativeLayout)dialog.findViewById(R.id.end_rl);
		tv_starttime = (TextView)dialog.findViewById(R.id.tv_newtask_starttime);
		tv_endtime = (TextView)dialog.findViewById(R.id.tv_newtask_endtime);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("选择查询时间");
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
	}

	/**
	 * The single listener must tell the four views apart, for example by their ids.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
		btn_cancel.setOnClickListener(listener);
		start_rl.setOnClickListener(listener);
		end_rl.setOnClickListener(listener);
	}

	public TextView getTv_starttime() {
		return tv_starttime;
	}

	/**
	 * Replaces only the stored reference, not the view in the dialog's layout, so later
	 * getTv_starttime calls return the passed view rather than the displayed one.
	 */
	public void setTv_starttime(TextView tv_starttime) {
		this.tv_starttime = tv_starttime;
	}

	public TextView getTv_endtime() {
		return tv_endtime;
	}

	public void setTv_endtime(TextView tv_endtime) {
		this.tv_endtime = tv_endtime;
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
