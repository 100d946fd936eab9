/*
 * Shows a full-screen splash image, sets up MobclickAgent analytics, and after one second picks
 * the next screen from the stored login state. It registers with the event bus in onCreate and
 * unregisters in onDestroy. It also reports page start and end to MobclickAgent in onResume and
 * onPause.
 */
package com.zalrador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.zalrador.MyApplication;
import com.zalrador.SigninMainActivity;
import com.zalrador.utils.BaseLoginUtil;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;
import com.dravetec.my.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;

/**
 * 欢迎画面<br>
 */
public class Welcome extends Activity{

	private ImageView imageView;
	private final String mPageName = "WelcomeActivity";
	String TAG = "Welcome";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_welcome);
		
		initUmeng();
		slip();
		imageView = (ImageView) findViewById(R.id.loadingImg);
		// 图片充满全屏
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = SharedPreferencesUtil.getWelComeUrl(this);
		if(StringUtil.isBlank(url)){
			imageView.setBackgroundResource(R.drawable.bg);
		}else{
		imageView.setBackgroundResource(R.drawable.bg);
		}
	}
	/**
	 * Turns on debug mode and disables per-activity duration tracking, so pages are counted only
	 * through the onPageStart/onPageEnd calls below. It then refreshes the online configuration.
	 */
	public void initUmeng() { 
		 //开启调试模式
		 MobclickAgent.setDebugMode( true );
		 
		 //禁用Activity页面统计方式
		 MobclickAgent.openActivityDurationTrack(false);
		 
		 //更新在线参数
		 MobclickAgent.updateOnlineConfig(this);
	}
	
	/**
	 * 用handler实现闪屏
	 */
	private void slip() {
		// After 1000 ms, if both the first-login check and the stored login check pass, it
		// requests user info and the phone book and opens SigninMainActivity with the "更新" extra,
		// which triggers that screen's version check. Otherwise LoginActivity opens, and it
		// carries "更新" only when the first-login check fails. Every branch finishes Welcome, so
		// pressing back skips it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean isFirstLogin = BaseLoginUtil.checkIsFirstLogin(Welcome.this);
				if (isFirstLogin) {
					boolean isQdbLogin = BaseLoginUtil.checkQdbLogin(Welcome.this);
					if (isQdbLogin) {
						// 获取用户信息
						MyApplication.getInstance().getUserInfoFromServer();
						// 获取通讯录
						MyApplication.getInstance().getPhoneBookFromServer();
						Intent mainIntent = new Intent(Welcome.this,
								SigninMainActivity.class);
						mainIntent.putExtra("更新", "更新");
						Welcome.this.startActivity(mainIntent);
						Welcome.this.finish();
					} else {
						Intent mainIntent = new Intent(Welcome.this,
								LoginActivity.class);
						Bundle bundle = new Bundle();
						mainIntent.putExtras(bundle);
						Welcome.this.startActivity(mainIntent);
						Welcome.this.finish();
					}
				} else {
					Intent mainIntent = new Intent(Welcome.this,
							LoginActivity.class);
					Bundle bundle = new Bundle();
					mainIntent.putExtras(bundle);
					mainIntent.putExtra("更新", "更新");
					Welcome.this.startActivity(mainIntent);
					Welcome.this.finish();
				}

			}
		}, 1000);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, under the same mPageName.
		MobclickAgent.onPageStart(mPageName); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
