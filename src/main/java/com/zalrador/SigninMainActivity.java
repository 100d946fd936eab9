/*
 * Serves as the sign-in home screen. It shows the weekday and a date-plus-clock line that
 * refreshes every second, and sends taps to the settings, customer, sign-in/sign-out, history,
 * track and checkpoint screens. It can also run a version check: an HTTP request is sent, and the
 * reply comes back through the event bus tag "/update/check/SigninMainActivity". The reply's
 * version is compared part by part with the installed one and may open an upgrade dialog that
 * starts a download. TimeThread posts message 1 to mHandler every second, and the handler writes
 * strYear plus the current time into txttime, so init must run before the first tick.
 */
package com.zalrador;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.RequestParams;
import com.zalrador.agent.comm.QdbAgent;
import com.zalrador.base.BaseMainActivity;
import com.zalrador.customer.CustomerManageActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.DownloadUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.PackageInfoUtil;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;
import com.dravetec.ydbg.activity.field.manager.FieldManagerActivity;
import com.dravetec.ydbg.activity.qiandao.SignListActivity;
import com.dravetec.ydbg.activity.qiandao.SignPoiListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.lorreno.utils.SystemBarTintManager;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 签到主页
 * 
 */
public class SigninMainActivity extends BaseMainActivity implements View.OnClickListener{
	 /**
	  * Holds the most recently created activity, set in onCreate and returned by getInstance; it
	  * stays null until onCreate runs.
	  */
	 private static SigninMainActivity instance = null;
	private LinearLayout  layoutSetUpThe;
	private LinearLayout  layoutVisit;
	private TextView tv_Visit;
	private TextView tv_SetUpThe;
	private TextView txttime, txtweek;
	private Date date;
	private SimpleDateFormat sdformat;
	/**
	 * The date part of the clock line is formatted once in init, so it stays the day the screen
	 * was created while only the time part changes each second.
	 */
	private String strYear;//系统日期
	public static SigninMainActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		instance = this;
		// The map SDK is initialized with the application context before the layout is inflated.
		SDKInitializer.initialize(getApplicationContext());
		
		// On KitKat and later the status bar is made translucent and tinted with blue_bg.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			 setTranslucentStatus(true);  
			 SystemBarTintManager tintManager = new SystemBarTintManager(this);  
			 tintManager.setStatusBarTintEnabled(true);  
	         tintManager.setStatusBarTintResource(R.color.blue_bg);//状态栏背景色
		  }
		
		
		setContentView(R.layout.signin_activity);
		Intent in = getIntent();
		// The version check runs only when the launching intent carries a "jiancha" or "更新" extra;
		// Welcome adds "更新" for a user who is already logged in.
		if(in.getStringExtra("jiancha") != null || in.getStringExtra("更新") != null){
			checkNewVersion();
		}
		
		init();
		// The clock thread starts after init, so txttime and strYear exist before the handler
		// first touches them.
		new TimeThread().start(); //启动新的线程，每秒刷新显示的时间
		//关闭debug模式
		QdbAgent.setDebugModel(false);
		// QdbAgent gets debug mode turned off first, then is initialized with the phone number
		// read from shared preferences.
		QdbAgent.init(SigninMainActivity.this, SharedPreferencesUtil.readPhoneNum(SigninMainActivity.this));
	}
	
	
	/**
	 * 初始化UI
	 */
	private void init() {
		layoutSetUpThe = (LinearLayout) findViewById(R.id.layoutSetUpThe);
		layoutVisit = (LinearLayout) findViewById(R.id.layoutVisit);
		tv_Visit = (TextView) findViewById(R.id.tv_Visit);
		tv_SetUpThe = (TextView) findViewById(R.id.tv_SetUpThe);
		
		layoutSetUpThe.setOnClickListener(this);
		layoutVisit.setOnClickListener(this);
		tv_Visit.setOnClickListener(this);
		tv_SetUpThe.setOnClickListener(this);

		txttime = (TextView) findViewById(R.id.txttime);
		txtweek = (TextView) findViewById(R.id.txtweek);
		date = new Date();
		// "EEEE" gives the full weekday name in the default locale, for example Tuesday.
		sdformat = new SimpleDateFormat("EEEE");
		txtweek.setText(sdformat.format(date));

		sdformat = new SimpleDateFormat("yyyy年MM月dd日");
		strYear = sdformat.format(date);//系统日期 格式2014年12月02日

	}

    /** 
     * 检查版本
     */
	public void checkNewVersion(){
		Logger.e(TAG, "checkNewVersion()");
		RequestParams params = new RequestParams();
		String vid = PackageInfoUtil.getAppVersion(this);
		// The installed version is sent as verid with apptype qdblite, and params stays empty. The
		// last argument is the event tag under which the reply is posted to updateCheckNewVersion.
		String sUrl = "/update/check/?verid=" + vid + "&apptype=qdblite";
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, sUrl, params,"/update/check/SigninMainActivity");
	}
	
	
	/**
	 * Receives the reply to checkNewVersion through its event bus tag. It hides the loading dialog
	 * first and then acts only when status is "0".
	 */
	@Subscriber(tag = "/update/check/SigninMainActivity")
	private void updateCheckNewVersion(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
			String verid = response.get("verid").toString();
			String oldVerid = PackageInfoUtil.getAppVersion(context);
			 if(!verid.equals(oldVerid)){
				// 提示升级
				String[] af = verid.split("\\.");
				String[] bf = oldVerid.split("\\.");
				
				if (Integer.parseInt(af[0]) > Integer.parseInt(bf[0])) {// 1.2.2>1.1.2

					// The dialog receives the server's update message, the download URL, is_force
					// "0" and the new version string.
					checkVersionDialog(response.get("updatemsg").toString(), response.get("download").toString(),
							"0", verid);
				
				} else if (Integer.parseInt(af[0]) == Integer.parseInt(bf[0])) {// 1.2.3==1.2.3{
					if (Integer.parseInt(af[1]) > Integer.parseInt(bf[1])) {// 2.2.2>1.1.2

						checkVersionDialog(response.get("updatemsg").toString(), response.get("download").toString(),
								"0", verid);
					
					} else if (Integer.parseInt(af[1]) == Integer.parseInt(bf[1])) {// 1.2.3==1.2.3
						if (Integer.parseInt(af[2]) > Integer.parseInt(bf[2])) {// 1.1.3>1.1.2

							checkVersionDialog(response.get("updatemsg").toString(), response.get("download").toString(),
									"0", verid);
						
						} else if (Integer.parseInt(af[2]) == Integer.parseInt(bf[2])) {// 1.2.1==1.2.1

							// 无需更新
							
						}
					}
				}
			}else if(verid.equals(PackageInfoUtil.getAppVersion(context))){
				
				// 无需更新
				
			}
		}
	}
	
	/**
	 * 检查新版本升级
	 * @param message
	 * @param is_force
	 * @param verid
	 */
	private void checkVersionDialog(String message, final String url, String is_force, String verid) {
		
		// Builds the upgrade dialog, with the message as its title and the new version shown in
		// tv_verdesc.
		final Dialog checkVersion = new Dialog(SigninMainActivity.this, R.style.MyDialogStyle);
		checkVersion.setContentView(R.layout.check_version_dialog);
		TextView tv_title = (TextView) checkVersion.findViewById(R.id.content_tv);
		TextView tv_verdesc = (TextView) checkVersion.findViewById(R.id.tv_verdesc);
		Button btn_cancel = (Button) checkVersion.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) checkVersion.findViewById(R.id.btn_ok);
		tv_title.setText(message);
		tv_verdesc.setVisibility(View.VISIBLE);
		tv_verdesc.setText(verid);
		// 取消按钮  是否强制升级
		if(!"1".equals(is_force)){
			// Cancel gets a dismiss listener only when is_force is not "1"; with "1" the cancel
			// button has no listener.
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkVersion.dismiss();
				}
			});
		}
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersion.dismiss();
				// OK always dismisses the dialog first. A blank url shows the update-failed toast;
				// otherwise DownloadUtil downloads it, using the app icon.
				if(StringUtil.isBlank(url)){
					ToastUtil.showMessage(context, R.string.app_update_fail);
				}else {
					DownloadUtil.getInstance(context).download(url, R.drawable.icon);
				}
			}
		});

		checkVersion.show();
	}
	
	@Override
	public void onClick(View view) {
		// Each layout and its text label lead to the same screen. Every branch starts the target
		// with no transition animation and finishes this activity, so pressing back does not
		// return here.
		if (view == layoutSetUpThe) {
			Intent intent = new Intent(this, SettingMainActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			this.finish();
		} else if (view == tv_SetUpThe) {
			Intent intent = new Intent(this, SettingMainActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			this.finish();
		} else if (view == layoutVisit) {
			Intent intent = new Intent(this, CustomerManageActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			this.finish();
		} else if (view == tv_Visit) {
			Intent intent = new Intent(this, CustomerManageActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			this.finish();
		}
	}
	//气泡
  public void setGoWork(View v){
	  // The sign-in and sign-out handlers open the same NewSignInActivity and differ only in the
	  // sendType extra. Unlike onClick, none of these handlers finishes this activity.
	  Intent intent = new Intent(SigninMainActivity.this,NewSignInActivity.class);
	  intent.putExtra("sendType", "签到");
	  startActivity(intent);
  }
  
  public void setOffWork(View v){
	  Intent intent = new Intent(SigninMainActivity.this,NewSignInActivity.class);
	  intent.putExtra("sendType", "签退");
	  startActivity(intent);
  }
  
  public void setHistory(View v){
	  Intent intent = new Intent(SigninMainActivity.this,SignListActivity.class);
	  startActivity(intent);
	}
  
  public void setTrackList(View v){
	  Intent intent = new Intent(SigninMainActivity.this,FieldManagerActivity.class);
	  startActivity(intent);
  }
  
  public void setCheckPoint(View v){
	  Intent intent = new Intent(SigninMainActivity.this,SignPoiListActivity.class);
	  startActivity(intent);
  }
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/**
	 * The handler is bound to the thread that creates the activity, so TimeThread's messages
	 * update txttime there; only what == 1 is handled.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each tick formats a new "HH:mm:ss" time, for example 05:00:01, and joins it to
				// strYear with two spaces.
				Date date = new Date();
				SimpleDateFormat sdformat;
				sdformat = new SimpleDateFormat("HH:mm:ss");
				String sysTimeStr = sdformat.format(date);//系统时间 格式05:00:01
				txttime.setText(strYear + "  " + sysTimeStr);

				break;
			}
		}

	};

	private long exitTime = 0;

	// 每隔1000毫秒，就会向 handler 发送 msg
	class TimeThread extends Thread {

		@Override
		public void run() {

			// The thread sleeps one second before every post, so the first time appears about a
			// second after start. isDestroyed is checked after each post, so the loop ends once
			// the activity is destroyed. An interrupt only prints the stack trace, and the loop
			// keeps going.
			do {
				try {
					Thread.sleep(1000);

					Message msg = new Message();
					
								msg.what = 1;
								mHandler.sendMessage(msg);
							
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (!isDestroyed());
		}

	}
}
