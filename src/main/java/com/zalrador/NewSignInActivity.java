package com.zalrador;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 签到/签退: the "sendType" extra ("签到" or "签退") is sent as the record's type, with the remark,
 * the photos (uploaded one at a time to /upload/ first) and the place of the latest fix. The record
 * then shows in the sign list (GET /sign/).
 */
public class NewSignInActivity extends BasePhotoActivity implements View.OnClickListener {

	private TextView tv_title, tv_address;
	private EditText et_content;
	private Button btn_sure;
	protected String sendType;
	private LocationClient mLocClient;
	// 当前位置：先用应用最近一次的定位，本页的定位到达后更新
	private double lat, lng;
	private String address;
	private LinkedList<String> photoQueue = new LinkedList<String>();
	private List<String> imagUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_sign_in);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		setSendType(getIntent().getStringExtra("sendType"));
		btn_sure.setOnClickListener(this);
		initGridView((GridView) findViewById(R.id.gv_photo), 1);

		MyApplication app = MyApplication.getInstance();
		showPlace(app.m_latitude, app.m_longitude, app.m_address);
		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					showPlace(location.getLatitude(), location.getLongitude(), location.getAddrStr());
				}
			}
		});
	}

	protected void setSendType(String type) {
		sendType = type;
		tv_title.setText(type);
		btn_sure.setText(type);
	}

	private void showPlace(double lat, double lng, String address) {
		this.lat = lat;
		this.lng = lng;
		this.address = address;
		tv_address.setText(address);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocClient.start();
	}

	@Override
	protected void onPause() {
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sure) {
			if (!bShowNetWorkOk()) {
				return;
			}
			imagUrlList.clear();
			photoQueue = new LinkedList<String>(MyApplication.getInstance().getPhotoDataList());
			DialogLoading.getInstance().showLoading(this);
			uploadNext();
		}
	}

	/**
	 * Uploads the head of the queue, or sends the record once the queue is empty.
	 */
	private void uploadNext() {
		String path = photoQueue.poll();
		if (path == null) {
			doSign();
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.put("file", new File(path), "application/octet-stream");
			HttpUtilQdbEx.newPostParams(context, "/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					if (response != null && String.valueOf(response.get("resid")).equals("0")) {
						imagUrlList.add(String.valueOf(response.get("imgurl")));
						uploadNext();
					} else {
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(context, response == null ? getString(R.string.connect_failure)
								: String.valueOf(response.get("resmsg")));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, R.string.connect_failure);
		}
	}

	private void doSign() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("atype", sendType);
			jObj.put("content", et_content.getText().toString().trim());
			jObj.put("uposition", address);
			jObj.put("lat", lat);
			jObj.put("lng", lng);
			jObj.put("picurl", new JSONArray(imagUrlList));
			// The reply comes back under the tag "/sign/add".
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/sign/", jObj, "/sign/add");
		} catch (JSONException e) {
			e.printStackTrace();
			DialogLoading.getInstance().dimissLoading();
		}
	}

	@Subscriber(tag = "/sign/add")
	private void onRspSign(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		Logger.e(TAG, "onRspSign status:" + rspObj.getStatus() + "   msg:" + rspObj.getErrMsg());
		ToastUtil.showMessage(this, rspObj.getErrMsg());
		// 成功后记下签到/签退状态并关闭
		if (rspObj.getStatus().equals("0")) {
			SharedPreferencesUtil.saveSignState(this, "签退".equals(sendType));
			doDestroy();
		}
	}

	public void back(View v) {
		doDestroy();
	}
}
