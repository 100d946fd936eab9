/*
 * The screen opens showing the place the application already holds. It then runs a location client
 * while it is resumed and replaces that place with each new fix. Pressing the button checks the
 * network, uploads the chosen photos and only then posts the record. The server's reply arrives as
 * an EventBus event tagged "/sign/add". That event closes the loading dialog and shows the
 * message; on success it also stores the sign state and closes the screen. The fields lat, lng and
 * address are the state that showPlace writes and doSign reads.
 */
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
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;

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
	/**
	 * Created in onCreate, started in onResume and stopped in onPause, so fixes arrive only while
	 * this screen is in front.
	 */
	private LocationClient mLocClient;
	// 当前位置：先用应用最近一次的定位，本页的定位到达后更新
	private double lat, lng;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_sign_in);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		// Must come after the findViewById calls, because setSendType writes the type into the
		// title view and the button.
		setSendType(getIntent().getStringExtra("sendType"));
		btn_sure.setOnClickListener(this);
		initGridView((GridView) findViewById(R.id.gv_photo), 1);

		MyApplication app = MyApplication.getInstance();
		// Seeds the place from the application's last fix, so the address is not blank before the
		// first fix arrives; this is also what gets sent if no fix ever arrives.
		showPlace(app.m_latitude, app.m_longitude, app.m_address);
		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll asks for latitude and longitude in Baidu's BD-09 coordinate system, so the lat
		// and lng sent to the server are in that system.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored and the previous place is kept.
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
		// Stopped before super.onPause, so no fix is delivered once the screen has left the front.
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sure) {
			// Without a network nothing is uploaded or posted.
			if (!bShowNetWorkOk()) {
				return;
			}
			// doSign runs from this callback, after the photo step, so the record's picurl is
			// built from imagUrlList once that step has finished.
			uploadPhotos(new Runnable() {
				@Override
				public void run() {
					doSign();
				}
			});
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
			// The loading dialog is closed here because no request went out, so no reply event
			// will arrive to close it.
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
			// Stores true after 签退 and false after 签到 or any other type, so the saved flag records
			// whether the last successful action was a sign-out.
			SharedPreferencesUtil.saveSignState(this, "签退".equals(sendType));
			doDestroy();
		}
	}

	public void back(View v) {
		doDestroy();
	}
}
