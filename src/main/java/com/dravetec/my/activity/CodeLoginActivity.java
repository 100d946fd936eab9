/*
 * A sign-up screen that joins a user to a company from a name, company code, mobile number,
 * password typed twice and an SMS code, then logs them in. onClickCode checks the number and
 * getCode sends a GET whose reply arrives over EventBus under the tag "/company/vericode/" in
 * onRspGetCode, which starts a 300-second lock on the code button. onBtnOK checks the fields and
 * POSTs JSON to "/joincompany/", with the reply routed by the tag "adduserlogin" to onRspLogin. On
 * success, onDisLoginOk stores the session in shared preferences before SigninMainActivity opens.
 * Focus listeners and text watchers only restyle underline views and the submit button.
 */
package com.dravetec.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.SigninMainActivity;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*
 * 登入
 */
public class CodeLoginActivity extends BaseActivity{
	/**
	 * edtnull takes focus whenever an input field loses it or the background is touched, so focus
	 * is parked there instead of on an input field.
	 */
	private EditText et_companyname, edtnull;
	private EditText et_mobile;
	private EditText et_loginpwd, et_nextpwd, et_code, et_personname;
	private Button btn_ok, btn_getcode;
	private TextView txtCompanyLine, txtNumLine, txtname, txtnextPawLine;
	private TextView txtPawLine, txtValLine;
	String m_companyid;

	/**
	 * Shared between onRspGetCode, which starts it, and onDestroy, which cancels it.
	 */
	private TimeCount time;
	private LinearLayout layoutRegister;
	private ScrollView scrollview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codelogin_activity);
		// 300000 ms total with 1000 ms ticks gives a 300-second lock; a tick with 125400 ms left
		// shows 125秒.
		time = new TimeCount(300000, 1000);// 构造CountDownTimer对象
		// Registration must come before any request so the tagged @Subscriber handlers below
		// receive the replies; onDestroy undoes it.
		EventBus.getDefault().register(this);
		findViews();
	}

	private void findViews() {
		et_nextpwd = (EditText) findViewById(R.id.et_nextpwd);
		txtnextPawLine = (TextView) findViewById(R.id.txtnextPawLine);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		txtValLine = (TextView) findViewById(R.id.txtValLine);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		edtnull = (EditText) findViewById(R.id.edtnull);
		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_personname = (EditText) findViewById(R.id.et_personname);
		et_mobile = (EditText) findViewById(R.id.et_phonenum);
		et_loginpwd = (EditText) findViewById(R.id.et_loginpwd);

		txtCompanyLine = (TextView) findViewById(R.id.txtCompanyLine);
		// Each input field is paired with its own underline view, which turns blue while that
		// field has focus and gray when it loses it.
		et_companyname.setOnFocusChangeListener(new setFoucus(txtCompanyLine,
				edtnull));

		et_code = (EditText) findViewById(R.id.et_code);
		et_code.setOnFocusChangeListener(new setFoucus(txtValLine, edtnull));

		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		et_mobile.setOnFocusChangeListener(new setFoucus(txtNumLine, edtnull));

		txtPawLine = (TextView) findViewById(R.id.txtPawLine);
		et_nextpwd.setOnFocusChangeListener(new setFoucus(txtnextPawLine,
				edtnull));
		et_loginpwd
				.setOnFocusChangeListener(new setFoucus(txtPawLine, edtnull));

		txtname = (TextView) findViewById(R.id.txtname);
		et_personname.setOnFocusChangeListener(new setFoucus(txtname, edtnull));

		// The same six-field watcher is attached to every field, so the submit button's colour is
		// recomputed no matter which field changes.
		et_companyname.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));
		et_mobile.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));
		et_loginpwd.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));
		et_code.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));
		et_personname.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));
		et_nextpwd.addTextChangedListener(new MyTextWatcher(et_mobile,
				et_loginpwd, et_code, et_companyname, et_personname,
				et_nextpwd));

		layoutRegister = (LinearLayout) findViewById(R.id.layoutRegister);
		// Returning false lets the touch carry on to normal handling, such as scrolling, while
		// focus moves to edtnull.
		layoutRegister.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtnull.requestFocus();
				return false;
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				edtnull.requestFocus();
				return false;
			}
		});
	}

	/**
	 * Drives the code button while the lock runs: each tick disables it and shows seconds left,
	 * and the end restores it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original look and re-enables the button so a new code can be requested.
			btn_getcode.setText(R.string.afresh_get_code);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_selector);
			btn_getcode.setClickable(true);
			btn_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			// Clickable and enabled are both turned off on every tick, so taps do nothing until
			// onFinish.
			btn_getcode.setClickable(false);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_gray);
			long time = millisUntilFinished / 1000;
			btn_getcode.setText(time + "秒");
			btn_getcode.setEnabled(false);
		}
	}

	// 获取验证码
	public void onClickCode(View v) {
		// The number is checked in order, first for being blank and then for its format; only a
		// number that passes both triggers a request.
		if (StringUtil.isBlank(et_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
			et_mobile.requestFocus();
		} else if (!StringUtil.isMobileNum(et_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			// getCode acts only on type 0, so this is the sole path that sends a request.
			int type = 0;
			getCode(type);
		}
	}

	public void getCode(final int type) {
		// When bShowNetWorkOk returns false, nothing is sent and no loading dialog is shown.
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(CodeLoginActivity.this);
			RequestParams params = new RequestParams();
			if(type == 0){
				// The trimmed number is placed in the URL path and params stay empty; the last
				// argument is the EventBus tag that routes the reply to onRspGetCode.
				HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/company/vericode/"+ et_mobile.getText().toString().trim() + "/?invite=1", params, "/company/vericode/");
			}
		}
	}
	
    @Subscriber(tag = "/company/vericode/")
	private void onRspGetCode(HttpRspObject obj) {
		// The loading dialog is dismissed first so it closes on both success and failure.
		DialogLoading.getInstance().dimissLoading();
		String Ret =  obj.getStatus();
		String Msg =  obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// The status must be numeric text, because parseInt throws otherwise. The countdown starts
		// only on status 0, so after a failure the button stays usable.
		if (Integer.parseInt(Ret) == 0) {
			time.start();
			Map rspObj = (Map) obj.getRspObj();
			Logger.e(TAG, "onRspGetVCode:" + obj.getRspBody());
			ToastUtil.showMessage(CodeLoginActivity.this, Msg);
		} else {
			notifyErroDialog(Msg);
		}
	}
    
	/**
	 * Shows a modal tip with the server message and one confirm button that just dismisses it.
	 */
	private void notifyErroDialog(String message) {
		final Dialog dialog = new Dialog(CodeLoginActivity.this,R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dlg_tip_message);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		Button btn_ok = (Button) dialog.findViewById(R.id.img_submit);

		tv_title.setText("提示");
		tv_message.setText(message);
		btn_ok.setText("确定");

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 注册
	public void onBtnOK(View v) {
		// Fields are checked top to bottom and the first failure shows a toast and takes focus.
		// Blank checks trim, but the password match compares the raw text, so a trailing space
		// makes the two differ.
		if (StringUtil.isBlank(et_personname.getText().toString().trim())) {
			ToastUtil.showMessage(context, "请输入姓名");
			et_personname.requestFocus();
		} else if (StringUtil.isBlank(et_companyname.getText().toString()
				.trim())) {
			ToastUtil.showMessage(context, "请输入企业码");
			et_companyname.requestFocus();
		} else if (StringUtil.isBlank(et_mobile.getText().toString().trim())) {
			ToastUtil.showMessage(context, "请输入手机号");
			et_mobile.requestFocus();
		} else if (StringUtil.isBlank(et_loginpwd.getText().toString().trim())) {
			ToastUtil.showMessage(context, "请输入登录密码");
			et_loginpwd.requestFocus();
		} else if (!et_loginpwd.getText().toString()
				.equals(et_nextpwd.getText().toString())) {
			ToastUtil.showMessage(context, "密码不一致，请重新输入");
			et_nextpwd.requestFocus();
		} else if (StringUtil.isBlank(et_code.getText().toString().trim())) {
			ToastUtil.showMessage(context, "请输入验证码");
			et_code.requestFocus();
		} else {
			try {
				DialogLoading.getInstance().showLoading(this, "正在登录...", false);
				JSONObject jObj = new JSONObject();
				// The company-code field is sent as "code" and the verification code as
				// "vericode", all trimmed.
				jObj.put("code", et_companyname.getText().toString().trim());
				jObj.put("mobileno", et_mobile.getText().toString().trim());
				jObj.put("password", et_loginpwd.getText().toString().trim());
				jObj.put("apptype", "android");
                jObj.put("name", et_personname.getText().toString().trim());
                jObj.put("vericode", et_code.getText().toString().trim());
                // The "adduserlogin" tag routes the reply to onRspLogin, which dismisses the
                // loading dialog.
                HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/joincompany/", jObj, "adduserlogin");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Subscriber(tag = "adduserlogin")
	private void onRspLogin(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret =  obj.getStatus();
		String Msg =  obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Only status 0 counts as success; status 1 and every other status show the server message
		// as a toast and leave the screen open.
		if (Integer.parseInt(Ret) == 0) {
			Map<String,Object> response = (Map<String, Object>) obj.getRspObj();
			// Preferences are written before the next activity starts and this one finishes, so
			// the next screen finds the session already stored.
			onDisLoginOk(response, obj.getRspBody());
			Intent intent = new Intent();
			intent.setClass(CodeLoginActivity.this, SigninMainActivity.class);
			startActivity(intent);
			finish();
		} else if (Integer.parseInt(Ret) == 1){
			ToastUtil.showMessage(CodeLoginActivity.this, Msg);
		} else {
			ToastUtil.showMessage(CodeLoginActivity.this, Msg);
		}
	}
	
	private void onDisLoginOk(Map<String,Object> response, String rspBody){
		Logger.e(TAG, "onDisLoginOk");
		// String.valueOf turns a missing key into the text "null", so absent fields are stored as
		// that string rather than skipped.
		String userid = String.valueOf(response.get("userid"));
		String register_hx_pwd = String.valueOf(response.get("register_hx_pwd"));
		String sessionid = String.valueOf(response.get("sessionid"));
		String roleid = String.valueOf(response.get("myrole"));
		// Runs before the saves below, so the values written afterwards belong to this login.
		MyApplication.getInstance().cleanSharePrefInfo(et_mobile.getText().toString());
		SharedPreferencesUtil.saveCompanyid(CodeLoginActivity.this, String.valueOf(response.get("sys_company_code")));
		SharedPreferencesUtil.saveMyFaceUrl(CodeLoginActivity.this, String.valueOf(response.get("faceurl")));
		SharedPreferencesUtil.saveMyUserName(CodeLoginActivity.this, String.valueOf(response.get("name")));
		SharedPreferencesUtil.saveWelcomeUrl(CodeLoginActivity.this, String.valueOf(response.get("bootpic")));
		String trace_interval = String.valueOf(response.get("trace_interval"));
		// A blank interval falls back to 5; otherwise the text is parsed, so "10" saves 10, and
		// non-numeric text makes Integer.valueOf throw.
		if (StringUtil.isBlank(trace_interval)){
			SharedPreferencesUtil.saveTraceInterval(CodeLoginActivity.this,5);
		} else {
			SharedPreferencesUtil.saveTraceInterval(CodeLoginActivity.this,Integer.valueOf(String.valueOf(response.get("trace_interval"))));
		}
		// The whole raw response body is cached under key_getuserinfo alongside the individual
		// fields.
		SharedPreferencesUtil.putString(CodeLoginActivity.this, CommKey.key_getuserinfo, rspBody);
		Logger.e(TAG, "onDisLoginOk userid:" + userid);
		// Stores the mobile number and password as typed (untrimmed), together with the session
		// id, user id, register_hx_pwd, company code and role.
		SharedPreferencesUtil.saveQdbPhoneNum(CodeLoginActivity.this, et_mobile.getText().toString(), sessionid,userid, register_hx_pwd, et_loginpwd.getText().toString(), String.valueOf(response.get("sys_company_code")), false,roleid);
		MyApplication.getInstance().getPhoneBookFromServer();
	}

	// 返回
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further ticks from touching the button after the screen is
		// gone.
		EventBus.getDefault().unregister(this);
		time.cancel();
	}

	/**
	 * Only changes the submit button's background; onBtnOK still runs its own checks, so a gray
	 * button can still be pressed.
	 */
	public class MyTextWatcher implements TextWatcher {

		EditText edtNum, edtpaw, edtCoad, edtCompany, edtname, et_nextpwd;

		public MyTextWatcher(EditText edtNum, EditText edtpaw,
				EditText edtCoad, EditText edtCompany, EditText edtname,
				EditText et_nextpwd) {
			this.edtNum = edtNum;
			this.edtpaw = edtpaw;
			this.edtCoad = edtCoad;
			this.edtCompany = edtCompany;
			this.edtname = edtname;
			this.et_nextpwd = et_nextpwd;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Blue requires exactly 11 characters of mobile number, exactly 4 of code and
			// non-empty other fields; a 10-digit number or a 5-character code leaves the button
			// gray.
			if (edtNum.getText().toString().length() == 11
					&& edtpaw.getText().toString().length() > 0
					&& edtCompany.getText().toString().length() > 0
					&& edtCoad.getText().toString().length() == 4
					&& edtname.getText().toString().length() > 0
					&& et_nextpwd.getText().toString().length() > 0) {
				btn_ok.setBackgroundResource(R.drawable.blueyuanjiao_btn);
			} else {
				btn_ok.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}
	}

	/**
	 * Focus listener that colours one underline view: blue on focus, gray on blur.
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
				// edtnull has no listener of its own, so moving focus to it does not start a chain
				// of focus changes.
				edtnull.requestFocus();
				txt.setBackgroundResource(R.color.gray_bg);
			}

		}

	}

}
