/*
 * A two-button message dialog. The constructor inflates its layout and routes both button clicks
 * to onClick, which sends the left button to onDialogClickLeftButton and the right one to
 * onDialogClickRightButton of the registered listener. One of the setMessageText overloads fills
 * the texts before showing, storing each button label as a view tag keyed by a string resource id.
 * setOnDialogClickListener must come before any tap, because onClick calls the listener without a
 * check.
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

public class DialogNoticeMessage extends Dialog implements View.OnClickListener {
	private Button submitImg;
	private Button cancelImg;
	private TextView tv_message;
	private TextView tv_title;

	private View deleteView;
	private Context context;
	/**
	 * Used as view-tag keys; setTag with an int key needs a resource id, which these are.
	 */
	public static int LEFT_STATIC = R.string.tag_noticemessage_leftstr;
	public static int RIGHT_STATIC = R.string.tag_noticemessage_rightstr;

	public DialogNoticeMessage(Context context, int theme) {
		super(context, theme);
		this.deleteView = LayoutInflater.from(context).inflate(R.layout.dlg_notice_message, null);
		this.tv_message = (TextView) this.deleteView.findViewById(R.id.tv_message);
		this.tv_title = (TextView) this.deleteView.findViewById(R.id.tv_title);
		this.submitImg = (Button) this.deleteView.findViewById(R.id.img_submit);
		this.cancelImg = (Button) this.deleteView.findViewById(R.id.img_cancel);
		this.submitImg.setOnClickListener(this);
		this.cancelImg.setOnClickListener(this);
		this.context = context;
		super.setContentView(deleteView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A null left label keeps the layout's text, and a null or empty right label hides the right
	 * button; this overload never shows that button again. The message gets the space string
	 * resource as a prefix.
	 */
	public void setMessageText(String leftString, String rightString, String messageText) {
		if (leftString != null) {
			this.submitImg.setText(leftString);
			this.submitImg.setTag(LEFT_STATIC, leftString);
		}
		if (rightString != null && !"".equals(rightString)) {
			this.cancelImg.setText(rightString);
			this.cancelImg.setTag(RIGHT_STATIC, rightString);
		}else{
			this.cancelImg.setVisibility(View.GONE);
		}
		this.tv_message.setText(context.getString(R.string.space) + messageText);
	}
	
	/**
	 * Unlike the three-argument form, this one shows the right button again when a label is given
	 * and hides the title when it is null or empty. It also sets the message without the prefix.
	 */
	public void setMessageText(String leftString, String rightString, String messageText, String titleText ) {
		if (leftString != null) {
			this.submitImg.setText(leftString);
			this.submitImg.setTag(LEFT_STATIC, leftString);
		}
		if (rightString != null && !"".equals(rightString)) {
			this.cancelImg.setText(rightString);
			this.cancelImg.setTag(RIGHT_STATIC, rightString);
			this.cancelImg.setVisibility(View.VISIBLE);
		}else{
			this.cancelImg.setVisibility(View.GONE);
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
	 * Takes string resource ids, and the second setText wins, leaving the space string followed by
	 * the resolved message.
	 */
	public void setMessageText(int leftId, int rightId, int messageText) {
		this.submitImg.setText(leftId);
		this.submitImg.setTag(LEFT_STATIC, leftId);
		this.cancelImg.setText(rightId);
		this.cancelImg.setTag(RIGHT_STATIC, rightId);
		this.tv_message.setText(messageText);
		this.tv_message.setText(context.getString(R.string.space) + context.getString(messageText));
	}

	/**
	 * The text is trimmed, so leading and trailing whitespace, such as any the prefix adds, is
	 * dropped.
	 */
	public String getTextMessage() {
		return this.tv_message.getText().toString().trim();
	}

	private OnDialogClickListener listener;

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		public void onDialogClickLeftButton(View leftButtonView);

		public void onDialogClickRightButton(View rightButtonView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_submit: {
			this.listener.onDialogClickLeftButton(v);
			break;
		}
		case R.id.img_cancel: {
			this.listener.onDialogClickRightButton(v);
			break;
		}
		}
	}
}
