/*
 * Invites a user by phone number. The focus and touch listeners move focus to edtnull, and the
 * line under the phone field turns blue or gray to follow its focus. The text watcher only
 * recolours the OK button. onBtnOK shows a loading dialog and posts the trimmed number to the
 * server. The reply comes back through the event-bus subscriber tagged "inviteUser", which closes
 * this screen only when the status is 0.
 */
package com.zalrador;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.alrorio.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class AddUser extends BaseActivity {

	private EditText edtnull;
	private EditText tv_phone;
	private ScrollView layoutForgot;
	private TextView txtNumLine;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adduser_activity);
		this.init();
	}

	public void init() {
		layoutForgot = (ScrollView) this.findViewById(R.id.layoutForgot);
		edtnull = (EditText) this.findViewById(R.id.etdaddphonenull);
		// edtnull takes focus first so tv_phone is not focused when the screen opens; it is also
		// where focus is sent in the listeners below.
		edtnull.requestFocus();
		tv_phone = (EditText) this.findViewById(R.id.tv_phone);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		txtNumLine = (TextView) this.findViewById(R.id.txtNumLine);
		tv_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					txtNumLine.setBackgroundResource(R.color.blue_bg);
				} else {
					edtnull.requestFocus();
					txtNumLine.setBackgroundResource(R.color.gray_bg);
				}
			}
		});
		layoutForgot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				edtnull.requestFocus();
				// Returning false lets the scroll view still handle the touch, so scrolling keeps
				// working while focus leaves the phone field.
				return false;
			}
		});
		tv_phone.addTextChangedListener(new MyTextWatcher(tv_phone));
	}

	public void onBtnOK(View v) {
		// The empty check uses the untrimmed text, while the value sent to the server is trimmed.
		if (tv_phone.getText().toString().equals("")) {
			myToast("请先输入您的手机号");
		} else {
			try {
				DialogLoading.getInstance().showLoading(AddUser.this, "正在邀请...", false);
				JSONObject jObj = new JSONObject();
				jObj.put("mobileno", tv_phone.getText().toString().trim());
				// The reply comes back on the "inviteUser" tag, handled by onRspInviteUser, which also
				// dismisses the loading dialog.
				HttpUtilQdbEx.getInstance().newPostHttpReq(AddUser.this, "/inviteUser/", jObj, "inviteUser");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class MyTextWatcher implements TextWatcher {
		EditText edtNum;

		public MyTextWatcher(EditText num) {
			edtNum = num;
		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			// Reads the field itself rather than the CharSequence argument. The button turns blue
			// only at exactly 11 characters, so 10 or 12 give gray. Only the colour changes;
			// onBtnOK does not check length.
			if (edtNum.getText().toString().length() == 11) {
				btn_ok.setBackgroundResource(R.drawable.blueyuanjiao_btn);

			} else {
				btn_ok.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}
	}

	@Subscriber(tag = "inviteUser")
	/** 逻辑返回处理 */
	private void onRspInviteUser(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Status is parsed as an int, so "0" and "00" both count as success, and a non-numeric
		// status throws NumberFormatException. Both branches show the server message, but only
		// success finishes the screen.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this,Msg);
			finish();
		} else {
			ToastUtil.showMessage(this,Msg);
			
		}
	}
	
	public void back(View v){
		finish();
	}
}
