/*
 * Runs the password-reset screen: the user types a mobile number, asks for a verification code by
 * text or voice, then enters the code and a new password twice. Each request goes out through
 * HttpUtilQdbEx with a tag string, and the @Subscriber method with the matching tag receives the
 * HttpRspObject, closes the loading dialog opened before the request and shows the server message.
 * A successful text-code request starts a 300-second TimeCount that locks the code button, and a
 * successful reset closes the screen. Focus listeners and text watchers only restyle underlines
 * and the OK button; the checks in onBtnRegister decide whether the reset request is sent.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 描述：忘记密码 <br>
 */
public class ForgotPwdActivity extends BaseActivity {
	String TAG = "ForgotPwdActivity";
	private EditText tv_mobile;// 手机号
	private EditText tv_code;// 验证码
	private EditText tv_pwd;// 新密码
	private EditText tv_renewpwd;// 确认密码
	private TextView tv_title;// 标题
	/**
	 * Created in onCreate before any code request can succeed, and cancelled in onDestroy.
	 */
	private TimeCount time;
	private Button btn_ok;
	private Button btn_getcode;
	private LinearLayout layoutForgot;
	/**
	 * Underline views, one per input; each is recoloured by the setFoucus listener of its field.
	 */
	private TextView txtNumLine, txtValLine, txtnewpwd, txtPawLine;
	/**
	 * Hidden sink field; focus is moved here so that no input stays highlighted.
	 */
	private EditText edtnull;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		initView();
		// 300000 ms in total with a tick every 1000 ms, so the code button counts down from about
		// 300 seconds.
		time = new TimeCount(300000, 1000);// 构造CountDownTimer对象
		initData();
	}

	private void initData() {
		tv_title.setText("忘记密码");
		btn_ok.setText("确定");
	}

	/** 初始化view */
	private void initView() {
		layoutForgot = (LinearLayout) findViewById(R.id.layoutForgot);
		edtnull = (EditText) findViewById(R.id.edtnull);
		tv_mobile = (EditText) findViewById(R.id.tv_mobile);
		tv_code = (EditText) findViewById(R.id.tv_code);
		tv_pwd = (EditText) findViewById(R.id.tv_newpwd);
		tv_renewpwd = (EditText) findViewById(R.id.tv_renewpwd);
		btn_getcode = (Button) findViewById(R.id.button_login_getcode);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		txtValLine = (TextView) findViewById(R.id.txtValLine);
		txtnewpwd = (TextView) findViewById(R.id.txtnewpwd);
		txtPawLine = (TextView) findViewById(R.id.txtPawLine);
		// Each field gets its own setFoucus paired with its underline, and all of them share
		// edtnull as the place focus goes when a field loses it.
		tv_renewpwd.setOnFocusChangeListener(new setFoucus(txtPawLine, edtnull));
		tv_mobile.setOnFocusChangeListener(new setFoucus(txtNumLine, edtnull));
		tv_code.setOnFocusChangeListener(new setFoucus(txtValLine, edtnull));
		tv_pwd.setOnFocusChangeListener(new setFoucus(txtnewpwd, edtnull));
		// Touching the blank layout moves focus to edtnull, which clears the field highlight;
		// returning false leaves the event unconsumed so other handlers still receive it.
		layoutForgot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtnull.requestFocus();
				return false;
			}
		});
		// The same four fields are passed to every watcher, so typing in any one of them re-checks
		// the whole form.
		tv_mobile.addTextChangedListener(new MyTextWatcher(tv_mobile, tv_code, tv_pwd, tv_renewpwd));
		tv_code.addTextChangedListener(new MyTextWatcher(tv_mobile, tv_code, tv_pwd, tv_renewpwd));
		tv_pwd.addTextChangedListener(new MyTextWatcher(tv_mobile, tv_code, tv_pwd, tv_renewpwd));
		tv_renewpwd.addTextChangedListener(new MyTextWatcher(tv_mobile, tv_code, tv_pwd, tv_renewpwd));
	}

	/**
	 * Ties one input to its underline: blue while the input has focus, gray after, with focus
	 * pushed to edtnull when it is lost.
	 */
	public class setFoucus implements View.OnFocusChangeListener {
		TextView txt;
		EditText edtnull;

		public setFoucus(TextView txt, EditText edtnull) {
			this.txt = txt;
			this.edtnull = edtnull;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				txt.setBackgroundResource(R.color.blue_bg);
			} else {
				edtnull.requestFocus();
				txt.setBackgroundResource(R.color.gray_bg);
			}
		}
	}

	/**
	 * Form-completeness watcher attached to all four inputs; its only effect is recolouring
	 * btn_ok.
	 */
	public class MyTextWatcher implements TextWatcher {
		EditText edtNum, edtCoad, edtNewpaw, edtpaw;

		public MyTextWatcher(EditText edtNum, EditText edtCoad, EditText edtNewpaw, EditText edtpaw) {
			this.edtNum = edtNum;
			this.edtCoad = edtCoad;
			this.edtNewpaw = edtNewpaw;
			this.edtpaw = edtpaw;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the background changes; the button stays clickable either way. Example: an
			// 11-character number, a 4-character code and both passwords non-empty give blue,
			// while a 3-character code gives gray.
			if (edtNum.getText().toString().length() == 11 && edtpaw.getText().toString().length() > 0
					&& edtNewpaw.getText().toString().length() > 0 && edtCoad.getText().toString().length() == 4) {
				btn_ok.setBackgroundResource(R.drawable.blueyuanjiao_btn);
			} else {
				btn_ok.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted. The new password is blank-checked
	 * after trimming, but the two passwords are compared untrimmed while onOk sends the trimmed
	 * value: "abc " typed in both fields passes and "abc" is sent.
	 */
	public void onBtnRegister(View v) {
		if (tv_mobile.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_LONG).show();
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			Toast.makeText(this, "您的手机号不正确", Toast.LENGTH_LONG).show();
		} else if (tv_code.getText().toString().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (tv_pwd.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
		} else if (tv_renewpwd.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的确认密码", Toast.LENGTH_LONG).show();
		} else if (!tv_pwd.getText().toString().equals(tv_renewpwd.getText().toString())) {
			Toast.makeText(this, "您的密码和确认密码不一致", Toast.LENGTH_LONG).show();
		} else {
			onOk();
		}
	}

	/**
	 * 
	 * 描述：重置密码 <br>
	 */
	public void onOk() {
		// The loading dialog opened here is dismissed in onRspOK when the reply arrives under the
		// same tag.
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("mobileno", tv_mobile.getText().toString().trim());
			jObj.put("password", tv_pwd.getText().toString().trim());
			jObj.put("vericode", tv_code.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The last argument is the event tag that onRspOK subscribes to.
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/password/reset/", jObj, "/password/reset/");
	}

	@Subscriber(tag = "/password/reset/")
	private void onRspOK(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspRegOK Ret" + Ret + "  Msg:" + Msg);
		// Status 0 means the reset succeeded, so the screen closes after showing the message; any
		// other status keeps the screen open with the server message.
		if (Integer.parseInt(Ret) == 0) {
			Logger.e(TAG, "onRspOK:" + obj.getRspBody());
			ToastUtil.showMessage(this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/**
	 * Same number checks as onClickVoiceCode, then a plain text-code request.
	 */
	public void onClickCode(View v) {
		if (StringUtil.isBlank(tv_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(0);
		}
	}

	/**
	 * 
	 * 描述：获取验证码 <br>
	 */
	public void getCode(int type) {
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// type 0 asks for a text code; any other value adds voice=1 and uses a separate tag, so
		// the reply goes to onRspGetVCode instead of onRspGetCode.
		if (type == 0) {// 正常获取
			// The trimmed mobile number is part of the URL path, and params stays empty.
			HttpUtilQdbEx.getInstance().newGetHttpReq(context,
					"/password/reset/vericode/" + tv_mobile.getText().toString().trim() + "/", params,
					"/password/reset/vericode/");
		} else {// 语音获取
			HttpUtilQdbEx.getInstance().newGetHttpReq(context,
					"/password/reset/vericode/" + tv_mobile.getText().toString().trim() + "/?voice=1", params,
					"/password/reset/vericode/voice");
		}
	}

	/**
	 * Voice-code replies only show the message; unlike onRspGetCode, they never start the
	 * countdown.
	 */
	@Subscriber(tag = "/password/reset/vericode/voice")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	@Subscriber(tag = "/password/reset/vericode/")
	private void onRspGetCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// The countdown starts only after the server accepts the request, so a failed request
			// leaves the button usable.
			time.start();
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/**
	 * Drives the code button: locked and showing the remaining seconds on each tick, restored when
	 * time runs out.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the text, the style and both the clickable and enabled states that onTick
			// turned off.
			btn_getcode.setText(R.string.afresh_get_code);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_selector);
			btn_getcode.setClickable(true);
			btn_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setClickable(false);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_gray);
			// Integer division drops the fraction: 299400 ms left shows as 299 followed by the
			// seconds suffix.
			long time = millisUntilFinished / 1000;
			btn_getcode.setText(time + "秒");
			btn_getcode.setEnabled(false);
		}
	}

	/**
	 * Same checks as onClickCode, but passes 1 so getCode asks for a voice code.
	 */
	public void onClickVoiceCode(View v) {
		if (StringUtil.isBlank(tv_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(1);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer so its ticks no longer touch the button after the screen is destroyed.
		time.cancel();
	}
}
