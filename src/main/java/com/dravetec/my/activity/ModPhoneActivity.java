/*
 * Lets a signed-in user change their mobile number: they request an SMS code for the new number,
 * then submit the code with the old and new numbers. Requests go out through HttpUtilQdbEx with a
 * string tag, and each reply arrives at the @Subscriber method carrying the same tag. A countdown
 * timer locks the code button after a code is sent. The inner focus and text listeners only
 * restyle underlines and the OK button. On success the stored login is cleared and every activity
 * is closed.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.base.BaseActivity;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * Desc:手机号修改页面
 */
public class ModPhoneActivity extends BaseActivity implements View.OnClickListener{

	private EditText tv_phone;  //新手机号
	private EditText editview_login_authcode; //验证码
	/**
	 * Placeholder field that takes focus whenever an input field gives it up, so an input can lose
	 * focus without focus landing on the other input.
	 */
	private EditText etdmophonenull;  //修改手机号页面
	private TextView txtValLine;      //验证码的底线
	private TextView txtNumLine;      //手机号的底线
	private ScrollView layoutForgot;
	private Button btn_ok;
	private Button button_login_getcode;//手机验证码获取
	private TimeCount time;//发送验证码倒计时

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_modphone);
		initView();
		// 5*60*1000 = 300000 ms total with 1000 ms ticks, so the code button stays locked for five
		// minutes after a successful send; it is only started in onRspGetVCode.
		time = new TimeCount(5*60*1000, 1000);

	}

	private void initView() {
		layoutForgot = (ScrollView) findViewById(R.id.layoutForgot);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		etdmophonenull = (EditText) findViewById(R.id.etdmophonenull);
		button_login_getcode = (Button) findViewById(R.id.button_login_getcode);
		tv_phone = (EditText) findViewById(R.id.tv_phone);
		editview_login_authcode = (EditText) findViewById(R.id.editview_login_authcode);
		
		button_login_getcode.setOnClickListener(this);
		
		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		// Each input gets its own underline view, but both share the same placeholder that takes
		// focus away from them.
		tv_phone.setOnFocusChangeListener(new setFoucus(txtNumLine, etdmophonenull));
		txtValLine = (TextView) findViewById(R.id.txtValLine);
		editview_login_authcode.setOnFocusChangeListener(new setFoucus(txtValLine, etdmophonenull));

		// Touching the scroll area moves focus to the placeholder so the current input loses focus
		// and its underline turns gray; returning false lets the ScrollView still handle the touch
		// and scroll.
		layoutForgot.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				etdmophonenull.requestFocus();
				return false;
			}
		});
		
		// Both fields get a watcher over the same pair of fields, so an edit in either one
		// re-checks both lengths.
		tv_phone.addTextChangedListener(new MyTextWatcher(tv_phone,editview_login_authcode));
		editview_login_authcode.addTextChangedListener(new MyTextWatcher(tv_phone,editview_login_authcode));
	}

	public void onBtnOK(View v) {

		// Only blank checks happen here; the phone format is checked only when requesting a code
		// in onClick.
		if (StringUtil.isBlank(tv_phone.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入您的手机号", Toast.LENGTH_LONG).show();
		}else if (StringUtil.isBlank(editview_login_authcode.getText().toString().trim())) {
			Toast.makeText(getApplicationContext(), "请输入手机验证码", Toast.LENGTH_LONG).show();
		}else{
			// The old number comes from what SharedPreferencesUtil has stored, not from the
			// screen; the arguments are passed as code, old number, new number.
			modifyMobileNo(editview_login_authcode.getText().toString().trim(), 
					SharedPreferencesUtil.readPhoneNum(context), tv_phone.getText().toString().trim());
		}
	}
	
	/** 发送验证码*/
	public void onGetCode() {
		DialogLoading.getInstance().showLoading(this);
		final RequestParams params = new RequestParams();
		// The trimmed new number goes in the URL query string, so params stays empty; the tag
		// omits the query so the reply reaches onRspGetVCode.
		HttpUtilQdbEx.getInstance().newGetHttpReq(
				context,"/mobileno/change/vericode/?mobileno="+tv_phone.getText().toString().trim() ,params,"/mobileno/change/vericode/");
	}

	@Subscriber(tag = "/mobileno/change/vericode/")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Status "0" means the code was sent and starts the countdown; any other status only shows
		// the server message. A non-numeric status would throw NumberFormatException from
		// parseInt.
		if (Integer.parseInt(Ret) == 0) {
			time.start();
			ToastUtil.showMessage(this, Msg);
			
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	
	/**
	 * 修改手机号
	 * @param vericodetype
	 * @param mobileno1
	 * @param mobileno2
	 */
	private void modifyMobileNo(String vericodetype,String mobileno1, String mobileno2) {

		DialogLoading.getInstance().showLoading(this);

		JSONObject jObj = new JSONObject();
		try {
			// If a put fails the exception is only printed and the request is still sent with
			// whatever keys were added.
			jObj.put("vericode", vericodetype);
			jObj.put("oldmobileno", mobileno1);
			jObj.put("newmobileno", mobileno2);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this,
				"/mobileno/change/",jObj,
				"/mobileno/change/");
	}

	/***
	 * 修改手机号的返回
	 * 
	 * @param obj
	 */
	@Subscriber(tag = "/mobileno/change/")
	private void onRspModPhone(HttpRspObject obj) {

		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();

		Logger.e(TAG, "onRspModPhone" + Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {

			ToastUtil.showMessage(this, Msg);
			// After a successful change, the stored user id and mobile are wiped, the app logs out
			// and all activities finish, so the user has to sign in again.
			SharedPreferencesUtil.delUserID(this);
			SharedPreferencesUtil.saveMobile(ModPhoneActivity.this,"");
			MyApplication.getInstance().logout(null);
			AppManager.getAppManager().finishAllActivity();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so ticks do not keep updating the button of a destroyed screen.
		time.cancel();
	}

	/**
	 * Turns the linked underline blue while its field has focus; on losing focus it hands focus to
	 * the placeholder and turns the underline gray.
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
	 * TextWatcher
	 */
	public class MyTextWatcher implements TextWatcher {
		
		EditText edtNum;
		EditText edtcode;

		public MyTextWatcher(EditText edtNum,EditText edtcode) {
			this.edtNum = edtNum;
			this.edtcode = edtcode;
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

			// Only the background changes; the button stays clickable either way. For example, an
			// 11-character number with a 3-character code stays gray, and adding a fourth code
			// character turns it blue.
			if (edtNum.getText().toString().length()==11&&edtcode.getText().toString().length()==4) {
				
				btn_ok.setBackgroundResource(R.drawable.blueyuanjiao_btn);
				
			} else {

				btn_ok.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}

	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button's text, look and clickability once the five minutes run out, so
			// a new code can be requested.
			button_login_getcode.setText(R.string.afresh_get_code);
			button_login_getcode
					.setBackgroundResource(R.drawable.btn_code_selector);
			button_login_getcode.setClickable(true);
			button_login_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			button_login_getcode.setClickable(false);
			button_login_getcode
					.setBackgroundResource(R.drawable.btn_code_gray);
			// Integer division drops the remainder: 299400 ms left shows "299秒".
			long time = millisUntilFinished / 1000;
			button_login_getcode.setText(time + "秒");
			button_login_getcode.setEnabled(false);
		}
	}
	public void back(View view) {
		finish();
	}
	@Override
	public void onClick(View v) {
		// Only the get-code button is handled; a blank number and then a badly formatted number
		// are rejected before any request is made.
		if (v==button_login_getcode) {
			if (StringUtil.isBlank(tv_phone.getText().toString().trim())) {
				myToast("请输入您的手机号");
			}else if(!StringUtil.isMobileNum(tv_phone.getText().toString().trim())){
				myToast("您输入的手机号格式有误");
			}else{
				//获取验证码,传递手机号
				onGetCode();
			}
		}
		
	}
}
