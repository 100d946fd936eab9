/*
 * Runs the sign-in screen: it restores the saved mobile number, an optional remembered password
 * and the company code, lets the user toggle password visibility, and links to company
 * registration, password reset and code login. onClickLogin validates the inputs, onBtnLogin posts
 * them under the tag "login", and onRspLogin receives the reply. On success, onDisLoginOk writes
 * session and profile data to shared preferences, fetches the phone book and schedules loginHX
 * when a password for it came back, and the screen then hands over to SigninMainActivity. A reply
 * with status 1 reveals the company-code row so the user can try again.
 */
package com.dravetec.my.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZWorkThread;

/**
 * 描述：登录界面 <br>
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Holds the screen created last; onCreate sets it and onDestroy clears it, so getInstance can
	 * return null.
	 */
	static LoginActivity instance = null;

	public static LoginActivity getInstance() {
		return instance;
	}

	/**
	 * The text in etCompanyid is sent with every login request, and its row is made visible after
	 * a status-1 reply.
	 */
	private EditText etNumb, etPassw, etCompanyid;
	private CheckBox ckRembernumb;
	private Button btnLogin;
	private TextView btn_reg_company;
	private LinearLayout company_id_ll;
	private TextView textview_forgot_password;
	private TextView txtNumLine, txtPawLine;
	private TextView txtcodeLogin, txtpawShow;
	LinearLayout layoutLogin;
	/**
	 * Hidden sink field that takes focus so that neither input stays highlighted.
	 */
	private EditText etdnull;
	LinearLayout rootview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_login);
		instance = this;
		findViews();
		initData();
	}

	/**
	 * 描述：加载界面控件 <br>
	 */
	private void findViews() {
		txtcodeLogin = (TextView) findViewById(R.id.txtcodeLogin);
		txtpawShow = (TextView) findViewById(R.id.txtpawShow);
		layoutLogin = (LinearLayout) findViewById(R.id.layoutLogin);
		etdnull = (EditText) findViewById(R.id.editnull);
		rootview = (LinearLayout) findViewById(R.id.ll_rootview);
		etNumb = (EditText) findViewById(R.id.et_numb);
		etPassw = (EditText) findViewById(R.id.et_passw);
		etCompanyid = (EditText) findViewById(R.id.et_companyid);
		company_id_ll = (LinearLayout) findViewById(R.id.company_id_ll);
		ckRembernumb = (CheckBox) findViewById(R.id.ck_rembernumb1);
		btnLogin = (Button) findViewById(R.id.btn_login);
		txtPawLine = (TextView) findViewById(R.id.txtPawLine);
		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		// Both watchers get both fields, so editing either one re-evaluates the button style.
		etNumb.addTextChangedListener(new MyTextWatcher(etNumb, etPassw));
		etPassw.addTextChangedListener(new MyTextWatcher(etNumb, etPassw));
		// 登录界面快速注册单位
		btn_reg_company = (TextView) findViewById(R.id.btn_reg_company);
		btn_reg_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterCompayActivity.class);
				startActivity(intent);
			}
		});
		// 忘记密码
		textview_forgot_password = (TextView) findViewById(R.id.textview_forgot_password);
		textview_forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
				startActivity(intent);
			}
		});
		txtcodeLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, CodeLoginActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 描述：服务热线打电话 <br>
	 */
	public void onBtnServiceTel(View v) {
		Intent intent = new Intent();
		// ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
		intent.setAction("android.intent.action.DIAL"); // Intent.ACTION_DIAL
		intent.setData(Uri.parse("tel:4000000000"));
		startActivity(intent);
	}

	/**
	 * 描述：初始化 <br>
	 */
	private void initData() {
		// Nothing else is restored when no number was saved: the remembered password and the
		// company code are read only inside this branch.
		String mobile = SharedPreferencesUtil.readPhoneNum(this);
		if (! StringUtil.isBlank(mobile)) {
			etNumb.setText(SharedPreferencesUtil.readPhoneNum(this));
			// Puts the cursor at the end of the restored number.
			etNumb.setSelection(etNumb.getText().length(), etNumb.getText().length());
			boolean bRember = SharedPreferencesUtil.getBoolean(this, CommKey.key_bremberpwd);
			String companyid = SharedPreferencesUtil.getString(this, CommKey.key_companyid);
			String pwd = SharedPreferencesUtil.getString(this, CommKey.key_pwd_qdb);
			// The saved password is filled in only when the stored remember flag is true.
			if (bRember) {
				ckRembernumb.setChecked(bRember);
				etPassw.setText(pwd);
			}
			if (companyid != null) {
				etCompanyid.setText(companyid);
			}
		}
		etNumb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.e(TAG, "onFocusChange:" + hasFocus);
				if (hasFocus) {
					txtNumLine.setBackgroundResource(R.color.blue_bg);
				} else {
					// Losing focus hands it to the sink field and grays the underline.
					etdnull.requestFocus();
					txtNumLine.setBackgroundResource(R.color.gray_bg);
				}
			}
		});
		etPassw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					txtPawLine.setBackgroundResource(R.color.blue_bg);
				} else {
					etdnull.requestFocus();
					txtPawLine.setBackgroundResource(R.color.gray_bg);
				}
			}
		});
		// Tapping the blank layout clears focus from the inputs.
		layoutLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etdnull.requestFocus();
			}
		});
		txtpawShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parity of shouclick picks the state: the first click (0) reveals the
				// password, the second (1) hides it again, and so on.
				if (shouclick % 2 == 0) {
					txtpawShow.setBackgroundResource(R.drawable.ic_display_focus);
					etPassw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					txtpawShow.setBackgroundResource(R.drawable.ic_display);
					// The two flags occupy different bits, so adding them gives the same value as
					// combining them.
					etPassw.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
				}
				shouclick++;
			}
		});
	}

	/**
	 * Click counter for the visibility toggle; only its parity is used.
	 */
	private int shouclick = 0;

	/**
	 * Checks that the number is present, then its format, then the password; the company code is
	 * not checked here.
	 */
	public void onClickLogin(View view) {
		if (StringUtil.isBlank(etNumb.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (! StringUtil.isMobileNum(etNumb.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else if (StringUtil.isBlank(etPassw.getText().toString())) {
			myToast("请先输入您的密码");
		} else {
			onBtnLogin();
		}
	}

	public class MyTextWatcher implements TextWatcher {
		EditText edtNum, edtpaw;

		public MyTextWatcher(EditText edtNum, EditText edtpaw) {
			this.edtNum = edtNum;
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
			// Blue only with an 11-character number and a non-empty password; only the background
			// changes.
			if (edtNum.getText().toString().length() == 11 && edtpaw.getText().toString().length() > 0) {
				btnLogin.setBackgroundResource(R.drawable.blueyuanjiao_btn);
			} else {
				btnLogin.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}
	}

	/**
	 * 描述：点击登录 <br>
	 */
	private void onBtnLogin() {
		try {
			// Non-cancelable loading dialog that onRspLogin dismisses.
			DialogLoading.getInstance().showLoading(this, "正在登录...", false);
			JSONObject jObj = new JSONObject();
			// Values are trimmed here, while onDisLoginOk later stores the number and password
			// untrimmed.
			jObj.put("code", etCompanyid.getText().toString().trim());
			jObj.put("mobileno", etNumb.getText().toString().trim());
			jObj.put("password", etPassw.getText().toString().trim());
			jObj.put("apptype", "android");
			// The tag "login" routes the reply to onRspLogin.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/login/", jObj, "login");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 描述：登录成功回调（方法描述） <br>
	 */
	@Subscriber(tag = "login")
	private void onRspLogin(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// 0 is success: the parsed body is treated as a string-keyed map and stored before the
		// main screen opens and this one finishes.
		if (Integer.parseInt(Ret) == 0) {
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			onDisLoginOk(response, obj.getRspBody());
			Intent intent = new Intent();
			intent.setClass(this, SigninMainActivity.class);
			intent.putExtra("jiancha", "true");
			startActivity(intent);
			finish();
		} else if (Integer.parseInt(Ret) == 1) {
			company_id_ll.setVisibility(View.VISIBLE);
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/**
	 * 描述：登录成功操作（方法描述） <br>
	 */
	private void onDisLoginOk(Map<String, Object> response, final String rspBody) {
		Logger.e(TAG, "onDisLoginOk");
		// String.valueOf turns a missing entry into the text "null" rather than a null reference,
		// so each value read below is a non-null string.
		final String userid = String.valueOf(response.get("userid"));
		final String register_hx_pwd = String.valueOf(response.get("register_hx_pwd"));// 注册环信密码
		String sessionid = String.valueOf(response.get("sessionid"));
		String roleid = String.valueOf(response.get("myrole"));
		// Called before the saves below, so whatever it clears cannot remove the new values.
		MyApplication.getInstance().cleanSharePrefInfo(etNumb.getText().toString());
		SharedPreferencesUtil.saveCompanyid(this, String.valueOf(response.get("sys_company_code")));
		SharedPreferencesUtil.saveMyFaceUrl(this, String.valueOf(response.get("faceurl")));
		SharedPreferencesUtil.saveMyUserName(this, String.valueOf(response.get("name")));
		SharedPreferencesUtil.saveWelcomeUrl(this, String.valueOf(response.get("bootpic")));
		String trace_interval = String.valueOf(response.get("trace_interval"));
		// Falls back to 5 only when the interval text is blank; otherwise the value is parsed as
		// an integer.
		if (StringUtil.isBlank(trace_interval)) {
			SharedPreferencesUtil.saveTraceInterval(this, 5);
		} else {
			SharedPreferencesUtil.saveTraceInterval(this, Integer.valueOf(String.valueOf(response.get("trace_interval"))));
		}
		// The whole raw response body is kept under key_getuserinfo.
		SharedPreferencesUtil.putString(this, CommKey.key_getuserinfo, rspBody);
		Logger.e(TAG, "onDisLoginOk userid:" + userid);
		// Stores the number and password as typed, untrimmed, together with the session, the user
		// id, the company code, the remember-box state and the role.
		SharedPreferencesUtil.saveQdbPhoneNum(this, etNumb.getText().toString(), sessionid, userid, register_hx_pwd, etPassw.getText().toString(),
				etCompanyid.getText().toString(), ckRembernumb.isChecked(), roleid);
		MyApplication.getInstance().getPhoneBookFromServer();
		// loginHX runs on ZWorkThread 10 ms later, and only when a non-blank password for it came
		// back; userid and register_hx_pwd are final so the Runnable can capture them.
		if (! StringUtil.isBlank(register_hx_pwd)) {
			// 延迟登录环信
			ZWorkThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.getInstance().loginHX(userid, register_hx_pwd);
				}
			}, 10);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so getInstance no longer returns this screen.
		instance = null;
	}
}
