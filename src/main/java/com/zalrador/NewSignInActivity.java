package com.zalrador;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.alrorio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 签到/签退: the "sendType" extra ("签到" or "签退") is sent as the record's type, with the remark
 * and the current place. The record then shows in the sign list (GET /sign/).
 */
public class NewSignInActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_address;
	private EditText et_content;
	private Button btn_sure;
	private String sendType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_sign_in);
		sendType = getIntent().getStringExtra("sendType");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		tv_title.setText(sendType);
		btn_sure.setText(sendType);
		btn_sure.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 当前位置
		tv_address.setText(MyApplication.getInstance().m_address);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sure) {
			if (!bShowNetWorkOk()) {
				return;
			}
			DialogLoading.getInstance().showLoading(this);
			doSign();
		}
	}

	private void doSign() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("atype", sendType);
			jObj.put("content", et_content.getText().toString().trim());
			jObj.put("uposition", MyApplication.getInstance().m_address);
			jObj.put("lat", MyApplication.getInstance().getScreenLockLocation().getLat());
			jObj.put("lng", MyApplication.getInstance().getScreenLockLocation().getLng());
			jObj.put("picurl", new JSONArray());
			// The reply comes back under the tag "/sign/add".
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/sign/", jObj, "/sign/add");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Subscriber(tag = "/sign/add")
	private void onRspSign(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		Logger.e(TAG, "onRspSign status:" + rspObj.getStatus() + "   msg:" + rspObj.getErrMsg());
		ToastUtil.showMessage(this, rspObj.getErrMsg());
		// 成功后关闭
		if (rspObj.getStatus().equals("0")) {
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
}
