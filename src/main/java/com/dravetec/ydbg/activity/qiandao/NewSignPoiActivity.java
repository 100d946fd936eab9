/*
 * Builds a new sign point from the form and the app's current location and posts it as JSON to
 * /signpoint/. Name and address are required; contact, phone and description may be empty. The
 * reply arrives through the event bus under the "/signpoint/add" tag, which dismisses the loading
 * dialog, shows the server message and closes the screen on success.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrador.MyApplication;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 新建签到点: name, address, contact, phone and description at the current position. The point then
 * shows in SignPoiListActivity (GET /signpoint/), which reloads on return.
 */
public class NewSignPoiActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_name, et_address, et_contact, et_tel, et_content;
	private Button btn_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_signpoi);
		et_name = (EditText) findViewById(R.id.et_signpoi_name);
		et_address = (EditText) findViewById(R.id.et_signpoi_address);
		et_contact = (EditText) findViewById(R.id.et_signpoi_contact);
		et_tel = (EditText) findViewById(R.id.et_signpoi_tel);
		et_content = (EditText) findViewById(R.id.et_signpoi_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		// 默认当前位置
		et_address.setText(MyApplication.getInstance().m_address);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sure) {
			// Blank input stops here with a message and sends nothing.
			if (StringUtil.isBlank(et_name.getText().toString())) {
				ToastUtil.showMessage(context, "请填写签到点名称");
				return;
			}
			if (StringUtil.isBlank(et_address.getText().toString())) {
				ToastUtil.showMessage(context, "请填写地址");
				return;
			}
			// When this returns false, nothing is sent and no loading dialog is shown.
			if (!bShowNetWorkOk()) {
				return;
			}
			// The dialog stays up until onRspNewSignPoi dismisses it.
			DialogLoading.getInstance().showLoading(this);
			doNewSignPoi();
		}
	}

	private void doNewSignPoi() {
		JSONObject jObj = new JSONObject();
		try {
			// Each value is trimmed, so surrounding spaces are not sent.
			jObj.put("name", et_name.getText().toString().trim());
			jObj.put("uposition", et_address.getText().toString().trim());
			jObj.put("linkman", et_contact.getText().toString().trim());
			jObj.put("mobileno", et_tel.getText().toString().trim());
			jObj.put("content", et_content.getText().toString().trim());
			// Coordinates come from the app's stored location, not from the address text.
			jObj.put("lat", MyApplication.getInstance().getScreenLockLocation().getLat());
			jObj.put("lng", MyApplication.getInstance().getScreenLockLocation().getLng());
			// The point is created with an empty picture list.
			jObj.put("picurl", new JSONArray());
			// The reply comes back under the tag "/signpoint/add".
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/signpoint/", jObj, "/signpoint/add");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The event bus calls this private method when a reply is posted with this tag, the same tag
	 * given in doNewSignPoi.
	 */
	@Subscriber(tag = "/signpoint/add")
	private void onRspNewSignPoi(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		Logger.e(TAG, "onRspNewSignPoi status:" + rspObj.getStatus() + "   msg:" + rspObj.getErrMsg());
		ToastUtil.showMessage(this, rspObj.getErrMsg());
		// 成功后返回列表，列表在 onResume 中重新加载
		if (rspObj.getStatus().equals("0")) {
			finish();
		}
	}

	/**
	 * Public, with a single View parameter, the signature a layout's onClick attribute needs.
	 */
	public void back(View v) {
		finish();
	}
}
