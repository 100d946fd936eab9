/*
 * Runs the company sign-up screen, which collects a company name, contact name, mobile number,
 * verification code and a password typed twice. The code buttons check the mobile number, then
 * getCode sends a GET request. Each request carries a tag string, and the @Subscriber method with
 * the matching tag handles the reply; the bus is registered in onCreate and unregistered in
 * onDestroy. A successful text-code reply starts a countdown that locks the code button. The
 * register button checks every field and posts a JSON body. On success, onDisRegOk stores the
 * returned session data, then a dialog opens SigninMainActivity.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.dravetec.bean.LoginUserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZWorkThread;

public class RegisterCompayActivity extends BaseActivity{
	
	/**
	 * edtnull receives focus whenever the background is touched or an input loses focus, so the
	 * real fields give up focus and their underlines turn gray.
	 */
	private EditText et_companyname,et_personname,et_mobile,et_code,et_loginpwd,edtnull,et_nextpwd;
	private TextView txtCompanyLine,txtNumLine,txtValLine,txtPawLine,txtname,txtnextPawLine;
	private ScrollView scrollview;
	private LinearLayout layoutRegister;
	private Button btnRegister,btn_getcode;
	/**
	 * Started only after a successful text-code reply, and cancelled in onDestroy.
	 */
	private TimeCount time;
	 
	/**
	 * Set by onDisRegOk from sys_company_id in the registration reply.
	 */
	String m_companyid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_register);
		
		// Five minutes in one-second ticks, so the code button counts down roughly 300 times
		// before onFinish re-enables it.
		time = new TimeCount(300000, 1000);//构造CountDownTimer对象
		// Registration must come before any request is sent, or the tagged replies would not reach
		// this activity's @Subscriber methods.
		EventBus.getDefault().register(this);
		findViews();
	}
	
	private void findViews() {
		
		txtnextPawLine = (TextView) findViewById(R.id.txtnextPawLine);
		et_nextpwd = (EditText) findViewById(R.id.et_nextpwd);
		btnRegister = (Button) findViewById(R.id.button_register_btn);
		edtnull = (EditText) findViewById(R.id.edtnull_sign);
		
		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_personname = (EditText) findViewById(R.id.et_personname);
		et_mobile = (EditText) findViewById(R.id.et_phonenum);
		et_code = (EditText) findViewById(R.id.et_code);
		et_loginpwd = (EditText) findViewById(R.id.et_loginpwd);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		
		txtCompanyLine = (TextView) findViewById(R.id.txtCompanyLine);
		// Each input is paired with its own underline TextView, which turns blue while that input
		// has focus.
		et_companyname.setOnFocusChangeListener(new setFoucus(txtCompanyLine,edtnull));
		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		et_mobile.setOnFocusChangeListener(new setFoucus(txtNumLine,edtnull));
		txtValLine = (TextView) findViewById(R.id.txtValLine);
		et_code.setOnFocusChangeListener(new setFoucus(txtValLine,edtnull));
		txtPawLine = (TextView) findViewById(R.id.txtPawLine);
		et_loginpwd.setOnFocusChangeListener(new setFoucus(txtPawLine,edtnull));
		txtname = (TextView) findViewById(R.id.txtname);
		et_personname.setOnFocusChangeListener(new setFoucus(txtname,edtnull));
		et_nextpwd.setOnFocusChangeListener(new setFoucus(txtnextPawLine,edtnull));
		
		
		// All six inputs share the same check, so an edit to any one of them recolours the
		// register button based on the whole form.
		et_companyname.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		et_mobile.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		et_loginpwd.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		et_code.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		et_personname.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		et_nextpwd.addTextChangedListener(new MyTextWatcher(et_mobile,et_loginpwd,et_code,et_companyname,
				et_personname,et_nextpwd));
		
		layoutRegister = (LinearLayout) findViewById(R.id.layoutRegister);
		// Returning false means the touch is not consumed, so the view still handles it normally
		// after focus moves to edtnull.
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
	

	//获取验证码
	public void onClickCode(View v) {
		// The blank check runs before the format check so that an empty field gets its own message
		// and regains focus.
		if (StringUtil.isBlank(et_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
			et_mobile.requestFocus();
			return;
		}
		if (!StringUtil.isMobileNum(et_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
			return;
		}
		//如果都正确
		getCode(0);
		
	}
	
	/**
	 * A getBy of 0 requests a text code and any other value a voice code. The two calls use
	 * different tags, so each reply goes to a different handler, and only the text-code handler
	 * starts the countdown.
	 */
	public void getCode(int getBy){
		
		// Returning here, before the loading dialog is shown, means no dialog is left open when
		// there is no network.
		if (!bShowNetWorkOk()) {
			return;
		}
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		if(getBy==0){
			HttpUtilQdbEx.getInstance().newGetHttpReq(context, 
					"/company/vericode/"+et_mobile.getText().toString().trim() +"/", 
					params, "/company/vericode/");
		}else{
			HttpUtilQdbEx.getInstance()
					.newGetHttpReq(context, "/company/vericode/"+et_mobile.getText().toString().trim() +"/?voice=1", 
							       params, 
							       "/company/vericode/voice");
			
		}
	}
	
	/**
	 * Voice-code reply: closes the loading dialog, shows the server message as a toast on status
	 * 0, and otherwise shows it in the error dialog. It does not start the countdown.
	 */
	@Subscriber(tag = "/company/vericode/voice")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this, Msg);
		} else {
			notifyErroDialog(Msg);
		}
	}
	
	@Subscriber(tag = "/company/vericode/")
	private void onRspGetCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// Starting the countdown only on status 0 keeps the button usable after a failed
			// request.
			time.start();
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			Logger.e(TAG, "onRspGetVCode:" + obj.getRspBody());
			ToastUtil.showMessage(this, Msg);
		} else {
			notifyErroDialog(Msg);
		}
	}
	

	/**
	 * Runs on the countdown timer; both callbacks change only btn_getcode.
	 */
	class TimeCount extends CountDownTimer {         
		 public TimeCount(long millisInFuture, long countDownInterval) {         
		  super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔         
		 }          
		 @Override         
		 public void onFinish() {//计时完毕时触发        
			 btn_getcode.setText(R.string.afresh_get_code);    
			 btn_getcode.setBackgroundResource(R.drawable.btn_code_selector);
			 btn_getcode.setClickable(true);
			 btn_getcode.setEnabled(true);
		 }          
		 @Override         
		 public void onTick(long millisUntilFinished){//计时过程显示
			 btn_getcode.setClickable(false);
			 
			 btn_getcode.setBackgroundResource(R.drawable.btn_code_gray);
			 // Integer division drops the fraction, so 42500 ms left shows as "42秒".
			 long time = millisUntilFinished / 1000;
			 btn_getcode.setText(time + "秒");         
			 btn_getcode.setEnabled(false);
			
		 }    
	}
	
	//语音验证码 
	public void onClickVoiceCode(View v){
		if (StringUtil.isBlank(et_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
			return;
		}
		if (!StringUtil.isMobileNum(et_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
			return;
		}
		//如果都正确
		getCode(1);
	}
	
	/**
	 * Checks fields in order: company, name, mobile, password, matching confirmation, then code.
	 * The first failure shows a toast, moves focus to that field and returns without sending
	 * anything.
	 */
	public void onClickReg(View v) {
		
		if(StringUtil.isBlank(et_companyname.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入公司名称");
			et_companyname.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_personname.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入姓名");
			et_personname.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_mobile.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入手机号");
			et_mobile.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_loginpwd.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入登录密码");
			et_loginpwd.requestFocus();
			return;
		}
		// The blank check trims the password, but this comparison uses the raw text, so "abc " and
		// "abc" count as different.
		if(!et_loginpwd.getText().toString().equals(et_nextpwd.getText().toString())){
			ToastUtil.showMessage(context, "密码不一致，请重新输入");
			et_nextpwd.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_code.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入验证码");
			et_code.requestFocus();
			return;
		}
		
		// The reply handler onRspRegComany closes this loading dialog.
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("name", et_companyname.getText().toString().trim());      //    公司名称
			jObj.put("linkman", et_personname.getText().toString().trim());    //    联系人
			jObj.put("mobileno", et_mobile.getText().toString().trim());       //    手机号数
			jObj.put("vericode", et_code.getText().toString().trim());         //      验证码
			jObj.put("password", et_loginpwd.getText().toString().trim());    //     公司密码
			// Sends the longitude and latitude that MyApplication holds at the moment of the
			// click.
			jObj.put("lng", MyApplication.getInstance().m_longitude);   //   客户端当前经度
			jObj.put("lat", MyApplication.getInstance().m_latitude);  //   客户端当前纬度
			jObj.put("apptype", "android");        //  app-ios 或 android
			jObj.put("email", "");     //     email
			jObj.put("company_website", "");    //   公司网址
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// The "/company/" tag sends the reply to onRspRegComany.
		HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/company/", jObj, "/company/");
		
	}
	
	@Subscriber(tag = "/company/")
	private void onRspRegComany(HttpRspObject obj) {
		
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		String rspBody = obj.getRspBody();
		
		Logger.e(TAG, "onRspRegComany" + Ret + "  Msg:" + Msg);
		// The session data is stored by onDisRegOk before the user-info fetch and the success
		// dialog run.
		if (Integer.parseInt(Ret) == 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			onDisRegOk(response,rspBody);
			MyApplication.getInstance().getUserInfoFromServer();//获取个人信息
			//弹窗 
			notifyDialog();
			
		} else {
			notifyErroDialog(Msg);
		}
	}
	
	/**
	 * One-button message dialog, used for every non-zero status from the server.
	 */
	private void notifyErroDialog(String message){
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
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
	
	//弹窗 
	private void notifyDialog(){
		
		// Uses the untrimmed company name, so it can differ from the name sent in the request.
		String message = "恭喜您企业[" + et_companyname.getText().toString() + "]注册成功";
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dlg_tip_message);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		Button btn_ok = (Button) dialog.findViewById(R.id.img_submit);
		tv_title.setText("提示");
		tv_message.setText(message);
		btn_ok.setText("开始体验");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closes the login screen if LoginActivity.getInstance() is not null, then opens
				// SigninMainActivity and finishes this screen, so back navigation does not return
				// to either.
				if(LoginActivity.getInstance() != null){
					LoginActivity.getInstance().finish();
				}
				
				Intent intent=new Intent();
				intent.setClass(RegisterCompayActivity.this, SigninMainActivity.class);
				startActivity(intent);
				RegisterCompayActivity.this.finish();
				
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Reads fields from the parsed reply map. String.valueOf turns a missing key into the text
	 * "null", not a Java null, so later blank checks see a non-empty value.
	 */
	final private void onDisRegOk(final Map<String, Object> response,final String rspBody) {
		Logger.e(TAG, "onDisRegOk");
		final String userid = String.valueOf(response.get("userid")); //    返回用户id ,客户端保存
		final String register_hx_pwd = String.valueOf(response.get("register_hx_pwd")); //    返回环信密码
		final String sessionid = String.valueOf(response.get("sessionid"));  //  返回sessionid,客户端保存 
		m_companyid = String.valueOf(response.get("sys_company_id")); // 企业ID ,客户端保存
		// Called before any of the saves below.
		MyApplication.getInstance().cleanSharePrefInfo(et_mobile.getText().toString());
		SharedPreferencesUtil.saveMyFaceUrl(this, String.valueOf(response.get("faceurl"))); //头像
		final String roleid = String.valueOf(response.get("myrole"));        //   用户角色id ,客户端保存
		SharedPreferencesUtil.saveCompanyid(this, String.valueOf(response.get("sys_company_code"))); //公司编号
		Logger.e(TAG, "onDisRegOk userid:" + userid);
		
		SharedPreferencesUtil.putString(this, CommKey.key_getuserinfo, rspBody); //我的个人信息
		
		// The raw body is parsed a second time into LoginUserInfo to get the display name. A body
		// without the expected shape would make bean or its name differ from the map values.
		LoginUserInfo bean = new Gson().fromJson(rspBody, new TypeToken<LoginUserInfo>() {}.getType());
		SharedPreferencesUtil.saveMyUserName(this, bean.getName());         //我的姓名
		// The password saved here is the untrimmed text, while the request sent the trimmed one.
		SharedPreferencesUtil.saveQdbPhoneNum(this, et_mobile.getText().toString(), sessionid, userid, register_hx_pwd,
				et_loginpwd.getText().toString(), String.valueOf(response.get("sys_company_code")), false,roleid);    
	
		MyApplication.getInstance().getPhoneBookFromServer();//获取通信录
		if (!StringUtil.isBlank(register_hx_pwd)) {
			// The login runs on ZWorkThread after a 10 ms delay, and only when the returned
			// password is not blank.
			ZWorkThread.postDelayed(new Runnable() {
				public void run() {
					MyApplication.getInstance().loginHX(userid, register_hx_pwd);
				}
			}, 10);
		}

	}
	public void back(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling the timer stops onTick from updating the button after the activity is
		// destroyed.
		time.cancel();
	}
	
	/**
	 * Only changes the register button's background; it never enables or disables it. For example,
	 * 11 mobile characters, a 4-character code and four non-empty other fields give blue, while a
	 * 3-character code gives gray.
	 */
	public class MyTextWatcher implements TextWatcher{
		
		EditText edtNum,edtpaw,edtCoad,edtCompany,edtname,edtnextpaw;
		public MyTextWatcher(EditText edtNum,EditText edtpaw,EditText edtCoad,
				EditText edtCompany,EditText edtname,EditText edtnextpaw){
			this.edtNum = edtNum;
			this.edtpaw = edtpaw;
			this.edtCoad = edtCoad;
			this.edtCompany = edtCompany;
			this.edtname = edtname;
			this.edtnextpaw = edtnextpaw;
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
			// Lengths are taken from the raw text, so spaces count toward both the 11-character
			// and 4-character rules.
			if(edtNum.getText().toString().length() == 11 &&
					edtpaw.getText().toString().length() >0 &&
					edtCompany.getText().toString().length() >0 &&
					edtCoad.getText().toString().length() == 4 &&
					edtname.getText().toString().length()>0 &&
					edtnextpaw.getText().toString().length()>0){
				btnRegister.setBackgroundResource(R.drawable.blueyuanjiao_btn);
			}else{
				btnRegister.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}
	}
	
	/**
	 * When an input loses focus, this handler moves focus to edtnull and turns the underline gray.
	 * When it gains focus, it only turns the underline blue.
	 */
	public class setFoucus implements View.OnFocusChangeListener{
		TextView txt;
		EditText edtnull;
		
		public setFoucus(TextView txt,EditText edtnull){
			this.txt = txt;
			this.edtnull = edtnull;
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Both branches recolour the underline passed in, so each listener affects only its
			// own underline.
			if(hasFocus){  //hasFocus 说明 是获取焦点
				txt.setBackgroundResource(R.color.blue_bg);
			}else{  //失去焦点
				edtnull.requestFocus();
				txt.setBackgroundResource(R.color.gray_bg);
			}
		}
	}
}
