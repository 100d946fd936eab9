/*
 * A single-button form of the notice dialog, styled with tip_dialog. The constructor inflates the
 * layout and routes the button click to onClick, which calls onDialogClickOK on the registered
 * listener. A setMessageText overload fills the texts first, storing the button label as a view
 * tag keyed by a string resource id. The listener must be set before any tap, since onClick calls
 * it without a check.
 */
package com.zalrador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrorio.R;

public class DialogTipMessage extends Dialog implements View.OnClickListener {
	private Button submitImg;
	private TextView tv_message;
	private TextView tv_title;
	private View deleteView;
	private Context context;
	public static int LEFT_STATIC = R.string.tag_noticemessage_leftstr;

	public DialogTipMessage(Context context) {
		super(context,R.style.tip_dialog);
		this.deleteView = LayoutInflater.from(context).inflate(R.layout.dlg_tip_message, null);
		this.tv_message = (TextView) deleteView.findViewById(R.id.tv_message);
		this.tv_title = (TextView) deleteView.findViewById(R.id.tv_title);
		this.submitImg = (Button) deleteView.findViewById(R.id.img_submit);
		this.submitImg.setOnClickListener(this);
		this.context = context;
		super.setContentView(deleteView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A null label keeps the layout's text, and the message gets the space string resource as a
	 * prefix.
	 */
	public void setMessageText(String leftString,String messageText) {
		if (leftString != null) {
			this.submitImg.setText(leftString);
			this.submitImg.setTag(LEFT_STATIC, leftString);
		}
		this.tv_message.setText(context.getString(R.string.space) + messageText);
	}
	
	/**
	 * The title shows only when non-empty, and the message is set without the prefix.
	 */
	public void setMessageText(String leftString, String messageText, String titleText) {
		if (leftString != null) {
			this.submitImg.setText(leftString);
			this.submitImg.setTag(LEFT_STATIC, leftString);
		}
		if (titleText != null && !"".equals(titleText)) {
			tv_title.setText(titleText);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		this.tv_message.setText(messageText);
	}

	/**
	 * Both arguments are string resource ids, and the later setText on the message wins.
	 */
	public void setMessageText(int leftId,  int messageText) {
		this.submitImg.setText(leftId);
		this.submitImg.setTag(LEFT_STATIC, leftId);
		this.tv_message.setText(messageText);
		this.tv_message.setText(context.getString(R.string.space) + context.getString(messageText));
	}

	/**
	 * The text is trimmed before it is returned, so leading and trailing whitespace is dropped.
	 */
	public String getTextMessage() {
		return this.tv_message.getText().toString().trim();
	}

	private OnDialogClickListener listener;

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		public void onDialogClickOK(View okView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_submit: {
			this.listener.onDialogClickOK(v);
			break;
		}
		}
	}
}
