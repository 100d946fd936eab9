/*
 * Lets the user change their password by entering the old password and the new one twice, then
 * posting both to the server. The reply is delivered to the @Subscriber method whose tag matches
 * the one given with the request. On success the saved password is updated only if
 * remember-password is on, and the screen closes. Inner listeners only restyle field underlines
 * and the OK button.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * Desc: 修改密码页面
 * ModPwdActivity
 */
public class ModPwdActivity extends BaseActivity {

	private EditText tv_oldpwd;  //旧密码
	private EditText tv_newpwd;  //新密码
	private EditText tv_renewpwd;//重复新密码
	/**
	 * Placeholder that receives focus when any password field loses it, so losing focus never
	 * moves focus into another password field.
	 */
	private EditText etdModPwdnull;//修改密码页面
	private TextView txtNumLine;    //旧密码的底线
	private TextView txtnewpwd;
	private TextView txtPawLine;
	private ScrollView scrollview;
	private Button btn_ok;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_modpwd);
		initView();
	}
	private void initView() {
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		etdModPwdnull = (EditText) findViewById(R.id.etdModPwdnull);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		tv_oldpwd = (EditText) findViewById(R.id.tv_oldpwd);
		tv_newpwd = (EditText) findViewById(R.id.tv_newpwd);
		tv_renewpwd = (EditText) findViewById(R.id.tv_renewpwd);
		
		txtNumLine = (TextView) findViewById(R.id.txtNumLine);
		txtnewpwd = (TextView) findViewById(R.id.txtnewpwd);
		txtPawLine = (TextView) findViewById(R.id.txtPawLine);
		
		tv_oldpwd.setOnFocusChangeListener(new setFoucus(txtNumLine, etdModPwdnull));
		tv_newpwd.setOnFocusChangeListener(new setFoucus(txtnewpwd, etdModPwdnull));
		tv_renewpwd.setOnFocusChangeListener(new setFoucus(txtPawLine, etdModPwdnull));
		
		// All three watchers read the same three fields, so an edit in any of them re-checks all
		// of them.
		tv_oldpwd.addTextChangedListener(new MyTextWatcher(tv_oldpwd,tv_newpwd,tv_renewpwd));
		tv_newpwd.addTextChangedListener(new MyTextWatcher(tv_oldpwd,tv_newpwd,tv_renewpwd));
		tv_renewpwd.addTextChangedListener(new MyTextWatcher(tv_oldpwd,tv_newpwd,tv_renewpwd));
		// Touching the scroll area hands focus to the placeholder, which grays the active
		// underline; returning false keeps normal scrolling.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				etdModPwdnull.requestFocus();
				return false;
			}
		});
	}
	public void onBtnOK(View v) {
		// Checks compare untrimmed text against "", so a value made only of spaces counts as
		// entered. Fields are checked in order old, new, repeat, then the two new entries must
		// match exactly; the old password is not checked locally.
		if (tv_oldpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的旧密码",
					Toast.LENGTH_LONG).show();
		}else if (tv_newpwd.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入您的新密码",
						Toast.LENGTH_LONG).show();
		}else if (tv_renewpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请再次输入您的密码",Toast.LENGTH_LONG).show();
		}else if(!tv_newpwd.getText().toString().equals(tv_renewpwd.getText().toString())){
			Toast.makeText(getApplicationContext(), "请确认两次输入的新密码相同", Toast.LENGTH_LONG).show();
		}else {
			doModPwd(tv_oldpwd.getText().toString(),tv_newpwd.getText().toString());
		}
	}
	
	/***
	 * 修改密码
	 */
	private void doModPwd(final String oldPwd,final String newPwd) {
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			// A failed put is only printed and the POST still goes out with the keys already
			// added.
			jObj.put("oldpassword", oldPwd);
			jObj.put("newpassword", newPwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this,
				"/password/change/", jObj,
				"/password/change/");
	}

	@Subscriber(tag = "/password/change/")
	private void onRspModPwd(HttpRspObject obj) {

		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspModPwd" + Ret + "  Msg:" + Msg);
		// Status "0" means success. The saved password is refreshed only when the
		// remember-password flag is set, and it is read from the new-password field at reply time.
		// The screen then closes with no message; on failure the server message is shown and the
		// screen stays open.
		if (Integer.parseInt(Ret) == 0) {
			Map<String,String> rspObj = (Map<String, String>) obj.getRspObj();
			if (SharedPreferencesUtil.getBoolean(this, CommKey.key_bremberpwd)) {
				SharedPreferencesUtil.putString(this, CommKey.key_pwd_qdb, tv_newpwd.getText().toString());
			}
			finish();
		}else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	public void back(View view) {
		finish();
	}
	
	/**
	 * On focus the linked underline turns blue; on losing focus, focus moves to the placeholder
	 * and the underline turns gray.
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
		
		EditText edtoldpaw;
		EditText edtNewpaw;
		EditText edtpaw;

		public MyTextWatcher(EditText edtoldpaw,EditText edtNewpaw,EditText edtpaw) {
			this.edtoldpaw = edtoldpaw;
			this.edtNewpaw = edtNewpaw;
			this.edtpaw = edtpaw;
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

			// The button looks active only when all three fields are non-empty; matching is not
			// checked here and clicking is never blocked.
			if (edtoldpaw.getText().toString().length()>0&&edtpaw.getText().toString().length()>0&&edtNewpaw.getText().toString().length()>0) {
				
				btn_ok.setBackgroundResource(R.drawable.blueyuanjiao_btn);
				
			} else {

				btn_ok.setBackgroundResource(R.drawable.grayyuanjiao_btn);
			}
		}

	}
	
}
