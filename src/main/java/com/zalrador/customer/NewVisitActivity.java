/*
 * Handles the form for a new customer visit. The form starts from the intent extras and the app's
 * located address, and the date field opens a wheel picker. The submit button checks the content,
 * hands the post to BasePhotoActivity.uploadPhotos as its completion step and sends the visit from
 * there. The reply handler closes the shared loading dialog, shows the server message and closes
 * the screen only on status "0", so any other status leaves the form filled in for another try.
 */
package com.zalrador.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrador.MyApplication;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;
import com.alrorio.R;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.TimeUtils;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 新建拜访: a visit to the customer whose "customer_id" and "customer_name" arrive in the intent.
 * Photos upload one at a time to /upload/, then the visit is posted to /customer/visit/ with every
 * returned URL; its reply comes back on "/customer/visit/publish".
 */
public class NewVisitActivity extends BasePhotoActivity implements View.OnClickListener {

	private TextView tv_customer_name;
	private EditText et_reason;
	private EditText et_content;
	private EditText et_address;
	private TextView tv_nextdate;
	private GridView gd_visit;
	private Button btn_sure;

	private String customer_id;
	private String customer_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_visit);
		// The extras are read before findViews because findViews writes the name into its view.
		customer_id = getIntent().getStringExtra("customer_id");
		customer_name = getIntent().getStringExtra("customer_name");
		findViews();
	}

	private void findViews() {
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_content = (EditText) findViewById(R.id.et_content);
		et_address = (EditText) findViewById(R.id.et_address);
		tv_nextdate = (TextView) findViewById(R.id.tv_nextdate);
		gd_visit = (GridView) findViewById(R.id.gd_visit);
		btn_sure = (Button) findViewById(R.id.btn_sure);

		tv_customer_name.setText("" + customer_name);
		// The place of the visit starts as the app's last located address.
		et_address.setText(MyApplication.getInstance().m_address);
		initGridView(gd_visit, 1);
		tv_nextdate.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_nextdate) {
			showDateDialog(tv_nextdate);
		} else if (v == btn_sure) {
			// Content is the only required field; reason, address and next date may all go out as
			// empty strings.
			if (StringUtil.isBlank(et_content.getText().toString())) {
				ToastUtil.showMessage(context, "请填写拜访内容");
				return;
			}
			// The post is passed to uploadPhotos as a Runnable instead of being called here, so it
			// reads imagUrlList only when uploadPhotos runs it.
			uploadPhotos(new Runnable() {
				@Override
				public void run() {
					doNewVisit();
				}
			});
		}
	}

	/**
	 * Posts the visit. The keys are the ones the visit list reads back; lng, lat and gposition come
	 * from the app's location.
	 */
	private void doNewVisit() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("customerid", customer_id);
			jObj.put("reason", et_reason.getText().toString().trim());
			jObj.put("content", et_content.getText().toString().trim());
			// This is the text the picker wrote into the field, or an empty string if no date was
			// chosen.
			jObj.put("nextdate", tv_nextdate.getText().toString().trim());
			// uposition is what the user typed, starting from the located address, while gposition
			// is the located address at posting time, so both are sent even when they are equal.
			jObj.put("uposition", et_address.getText().toString().trim());
			jObj.put("gposition", MyApplication.getInstance().m_address);
			// Both coordinates are 0 before the first location fix arrives.
			jObj.put("lng", MyApplication.getInstance().getScreenLockLocation().getLng());
			jObj.put("lat", MyApplication.getInstance().getScreenLockLocation().getLat());
			jObj.put("picurl", new JSONArray(imagUrlList));
			// The reply tag must match the @Subscriber tag on onRspNewVisit, or the reply reaches
			// no handler.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/customer/visit/", jObj, "/customer/visit/publish");
		} catch (JSONException e) {
			e.printStackTrace();
			DialogLoading.getInstance().dimissLoading();
		}
	}

	@Subscriber(tag = "/customer/visit/publish")
	private void onRspNewVisit(HttpRspObject obj) {
		// dimissLoading does nothing when no dialog is showing, so this is harmless if the upload
		// showed none.
		DialogLoading.getInstance().dimissLoading();
		Logger.e(TAG, obj.getStatus() + "  Msg:" + obj.getErrMsg());
		ToastUtil.showMessage(this, obj.getErrMsg());
		// The status is never null, so equals needs no null check; for example, "0" closes the
		// screen and "-1" keeps it open.
		if ("0".equals(obj.getStatus())) {
			doDestroy();
		}
	}

	// 下次拜访日期
	@SuppressLint("InflateParams")
	private void showDateDialog(final TextView tv) {
		final View timepickerview = LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		final WheelMain wheelMain = new WheelMain(timepickerview, false);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		// 已选的日期，没有时为今天
		long time = TimeUtils.changeToLong(tv.getText().toString());
		// A zero from changeToLong leaves the calendar at the current time.
		if (time != 0) {
			calendar.setTimeInMillis(time);
		}
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		// show() returns the dialog, and both button listeners below need it to dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(timepickerview).show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		btn_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// This text is what doNewVisit sends as nextdate and what changeToLong parses back
				// the next time the picker opens.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	/**
	 * 回退
	 */
	public void back(View v) {
		// The View parameter lets this method serve as a click handler.
		doDestroy();
	}
}
