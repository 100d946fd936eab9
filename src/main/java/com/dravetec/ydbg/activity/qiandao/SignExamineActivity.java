/*
 * Lets a reviewer submit an audit remark for one record, either a sign-in (flag 0, which also
 * needs a corrected time) or an overtime entry (any other flag). findViews reads the record id,
 * flag and earlier audit log from the intent extras and sets the title, the time row and the
 * history line to match. The submit button shows a loading dialog and posts a JSON body through
 * HttpUtilQdbEx, passing a tag. The reply comes back to the @Subscriber method with that same tag,
 * which closes the dialog and finishes the screen on status "0". The time text is filled by the
 * wheel picker in showDateDialog.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;
import com.alrorio.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 签到审核
 * */
public class SignExamineActivity extends BaseActivity implements View.OnClickListener{
	

	private TextView sign_title_tv, sign_history_tv, 
			         max_num_tv;

	private RelativeLayout time_rl;

	private ImageView iv_starttime;

	private TextView tv_startdate;

	private EditText edit_sign_text;
	private Button btn_sure;

	/**
	 * The picker's current text is checked and parsed with this pattern, and doSignExamine adds
	 * seconds to it, so a picked "HH:mm" such as 08:30 is sent as 08:30:00.
	 */
	private String timeFormat = "yyyy-MM-dd HH:mm";
	private DateFormat dateFormat = new SimpleDateFormat(timeFormat);

	/**
	 * Only 0 selects the sign-in path; every other value takes the overtime path in both findViews
	 * and onClick.
	 */
	private int flag = 0; //0 签到双清审核   1 加班审核

	private WheelMain wheelMain;

	private int id;

	/**
	 * Earlier audit text from the caller; when blank the history line stays hidden.
	 */
	private String auditlog = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sign_examine);
		findViews();
	}

	private void findViews() {

		sign_title_tv = (TextView) findViewById(R.id.sign_title_tv);
		time_rl = (RelativeLayout) findViewById(R.id.time_rl);

		tv_startdate = (TextView) findViewById(R.id.tv_startdate);
		iv_starttime = (ImageView) findViewById(R.id.iv_starttime);
		edit_sign_text = (EditText) findViewById(R.id.edit_sign_text);
		max_num_tv = (TextView) findViewById(R.id.max_num_tv);
		sign_history_tv = (TextView) findViewById(R.id.sign_history_tv);

		btn_sure = (Button)findViewById(R.id.btn_sure);

		btn_sure.setOnClickListener(this);

		tv_startdate.setOnClickListener(this);
		iv_starttime.setOnClickListener(this);

		edit_sign_text.addTextChangedListener(new EditTextWatcher());
		// The starting intent must carry the extras id, flag and auditlog; they are read here,
		// before any click can submit.
		id = getIntent().getExtras().getInt("id");
		flag = getIntent().getExtras().getInt("flag");
		if(flag == 0){
			sign_title_tv.setText("签到审核");
			time_rl.setVisibility(View.VISIBLE);
		}
		else{
			sign_title_tv.setText("加班审核");
			time_rl.setVisibility(View.GONE);
		}
		auditlog = getIntent().getExtras().getString("auditlog");
		if(StringUtil.isBlank(auditlog)){
			sign_history_tv.setVisibility(View.GONE);
		}
		else{
			sign_history_tv.setVisibility(View.VISIBLE);
			sign_history_tv.setText("审核历史:\n"+auditlog);
		}
	}
	
	

	// 监听字数
	public class EditTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows how many of 100 characters remain, e.g. 30 typed shows 70; above 100 the
			// counter keeps its last value.
			int length = s.length();
			if (length <= 100) {
				max_num_tv.setText("" + (100 - length));
			}
		}
	}

	@Override
	public void onClick(View v) {

		if(v == btn_sure){
			if(flag == 0){
				// The sign-in audit needs a chosen time before anything is sent; the overtime
				// audit sends without one.
				if(StringUtil.isBlank(tv_startdate.getText().toString())){
					myToast("请先选择签到时间");
				}
				else{
					// The loading dialog stays up until the tagged reply reaches updateServerInfo,
					// which dismisses it.
					DialogLoading.getInstance().showLoading(this);
					this.doSignExamine();
				}
			}
			else{
				DialogLoading.getInstance().showLoading(this);
				this.doOverTimeExamine();
			}
		}
		else if(v == tv_startdate || v ==iv_starttime){
			showDateDialog(tv_startdate);
		}
	}

	/**
	 * 调接口
	 * */
	private void doSignExamine(){
		JSONObject jObj = new JSONObject();
		try {
			String start = tv_startdate.getText().toString().trim();
			jObj.put("id", id);
			jObj.put("signtime", start+":00");
			jObj.put("remark", edit_sign_text.getText().toString().trim());
			// The last argument is the event tag, so the reply is delivered to updateServerInfo.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/sign/audit/", jObj, "/sign/audit/add");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doOverTimeExamine(){
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			jObj.put("remark", edit_sign_text.getText().toString().trim());
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/sign/overtime/", jObj, "/sign/overtime/add");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//双清审核
	@Subscriber(tag = "/sign/audit/add")
	private void updateServerInfo(HttpRspObject rspObj) {
		// Dismissed first so the dialog closes on both success and failure.
		DialogLoading.getInstance().dimissLoading();
		
		String status = rspObj.getStatus();
		// On success the server message is shown and the screen closes; on failure it stays open
		// with the remark kept so the user can resend.
		if (status.equals("0")) { // 请求成功
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			finish();
		} else { // 请求失败
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	//加班审核
	@Subscriber(tag = "/sign/overtime/add")
	private void update(HttpRspObject rspObj) {
		// Same handling as updateServerInfo, for replies to the overtime request.
		DialogLoading.getInstance().dimissLoading();
		
		String status = rspObj.getStatus();
		if (status.equals("0")) { // 请求成功
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			finish();
		} else { // 请求失败
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	/**
	 * Opens the wheel picker seeded from the text already in tv if it matches timeFormat,
	 * otherwise from the current time; confirming writes wheelMain.getTime() back into tv, and
	 * cancelling leaves it unchanged.
	 */
	private void showDateDialog(final TextView tv) {
		// 选择日期时间对话框
		LayoutInflater inflater = LayoutInflater.from(context);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (StringUtil.isDate(time, timeFormat)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based and is handed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(timepickerview).show();
		// 设置取消按钮的点击事件
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 设置确认按钮的点击事件
		btn_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Public with a View parameter so a layout can bind it as a click handler.
	 */
	public void back(View v){
		this.finish();
	}

}
