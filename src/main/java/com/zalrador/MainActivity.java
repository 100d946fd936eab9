/*
 * Home screen showing the date, a live clock and sign-in state, with links to settings, customer
 * visits and the sign history. onCreate records the static instance, initializes the map SDK
 * before setContentView, and tints the status bar on API 19 and above. It then binds the views and
 * starts TimeThread, which posts a message each second that mHandler turns into label updates on
 * the main thread. onResume swaps the work icons from the stored sign-in flags, and Back must be
 * pressed twice within two seconds to exit.
 */
package com.zalrador;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.zalrador.base.BaseActivity;
import com.zalrador.customer.CustomerManageActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;
import com.dravetec.ydbg.activity.qiandao.SignListActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.lorreno.utils.SystemBarTintManager;
import org.lorreno.utils.ToastUtil;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout layoutSetUpThe;// 设置模块
	private LinearLayout layoutVisit;// 拜访模块
	private TextView tv_Visit;// 客户拜访
	private TextView tv_SetUpThe;// 设置
	private TextView txttime;
	private TextView txtweek;
	private SimpleDateFormat sdformat;
	private Date date;
	private String strYear;
	private long exitTime = 0;
	private ImageView imagegoWork;
	private ImageView imageoffWork;
	private boolean isSgin = false;
	private boolean isSgoff = false;
	private TextView txtGoTime;
	private TextView txtOffTime;
	
	/**
	 * Assigned in every onCreate and never cleared here, so getInstance returns the most recently
	 * created screen, or null before any exists.
	 */
	private static MainActivity instance = null;

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		// Status-bar tinting runs only on API 19 and above; on older versions the bar is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.blue_bg);
		}
		setContentView(R.layout.signin_activity);
		this.init();
		// Started after init so the first tick finds the time labels already bound and strYear
		// already computed.
		new TimeThread().start();
	}

	private void init() {
		layoutSetUpThe = (LinearLayout) this.findViewById(R.id.layoutSetUpThe);
		layoutVisit = (LinearLayout) this.findViewById(R.id.layoutVisit);
		tv_Visit = (TextView) this.findViewById(R.id.tv_Visit);
		tv_SetUpThe = (TextView) this.findViewById(R.id.tv_SetUpThe);
		layoutSetUpThe.setOnClickListener(this);
		layoutVisit.setOnClickListener(this);
		tv_Visit.setOnClickListener(this);
		tv_SetUpThe.setOnClickListener(this);
		txttime = (TextView) this.findViewById(R.id.txttime);
		txtweek = (TextView) this.findViewById(R.id.txtweek);

		date = new Date();
		// EEEE gives the full weekday name in the default locale. sdformat is then reused for the
		// date prefix, which is formatted once and reused by every clock tick.
		sdformat = new SimpleDateFormat("EEEE");
		txtweek.setText(sdformat.format(date));
		sdformat = new SimpleDateFormat("yyyy年MM月dd日");
		strYear = sdformat.format(date);
		imagegoWork = (ImageView) this.findViewById(R.id.imagegoWork);
		imageoffWork = (ImageView) this.findViewById(R.id.imageoffWork);
		txtGoTime = (TextView) this.findViewById(R.id.txtGoTime);
		txtOffTime = (TextView) this.findViewById(R.id.txtOffTime);
	}
//消息处理
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				long sysTime = System.currentTimeMillis();
				// hh is the 12-hour clock, so 14:05:09 shows as 02:05:09; both work-time labels
				// show the same current hour and minute.
				CharSequence sysTimeStr = DateFormat.format("hh:mm:ss", sysTime);
				txttime.setText(strYear+"  "+sysTimeStr);
				txtGoTime.setText(DateFormat.format("hh : mm", sysTime));
				txtOffTime.setText(DateFormat.format("hh : mm", sysTime));
				break;

			default:
				break;
			}
		}

	};
//线程
	class TimeThread extends Thread {
		@Override
		public void run() {
			// Sleeps before posting, so the first update comes about a second after start.
			// isDestroyed is checked only after each tick, so one more message can follow
			// destruction. An interrupt is only logged, and the loop goes on.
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
	@Override
	public void onClick(View v) {
		// Each row and its label open the same screen; every branch suppresses the transition and
		// finishes this screen.
		if (v == layoutSetUpThe) {
			Intent it = new Intent(this, SettingMainActivity.class);
			startActivity(it);
			overridePendingTransition(0,0);
			this.finish();
		} else if (v == tv_SetUpThe) {
			Intent it = new Intent(this, SettingMainActivity.class);
			startActivity(it);
			overridePendingTransition(0,0);
			this.finish();
		} else if (v == layoutVisit) {
			Intent intent = new Intent(this, CustomerManageActivity.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			this.finish();
		} else if (v == tv_Visit) {
			Intent intent = new Intent(this, CustomerManageActivity.class);
			startActivity(intent);
			overridePendingTransition(0,0);
			this.finish();
		}
	}
//去历史记录界面
	public void setHistory(View v) {
		// Unlike the other navigation, this does not finish, so the main screen stays on the back
		// stack.
		Intent it = new Intent(MainActivity.this, SignListActivity.class);
		startActivity(it);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flags are re-read on each resume so the icons reflect sign-ins made on other screens; a
		// false flag leaves the current background unchanged.
		isSgin = SharedPreferencesUtil.getSignIn(this);
		isSgoff = SharedPreferencesUtil.getSignOff(this);
		if (isSgin) {
			imagegoWork.setBackgroundResource(R.drawable.gowork2);
		}
		if (isSgoff) {
			imageoffWork.setBackgroundResource(R.drawable.offwork2);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean disdis = false;
		// Only the first key-down event counts, so holding Back or releasing it does not trigger
		// an exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// A first press, or one more than 2000 ms after the last, only toasts and records the
			// time. For example, presses at t=0 and t=1500 ms exit, while at t=0 and t=2500 ms the
			// second press toasts again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				ToastUtil.showMessage(instance, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				exitApp();
			}
			// Back is always consumed here, so the default back handling never runs.
			disdis = true;
		} else {
			
			disdis = super.dispatchKeyEvent(event);
		}
		return disdis;
	}
	public void exitApp() {
		// System.exit ends the whole process, not just this activity.
		System.exit(0);
	}
}
