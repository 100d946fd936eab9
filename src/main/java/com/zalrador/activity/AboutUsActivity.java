/*
 * Shows a single line made of the app name, a space and the version that PackageInfoUtil reads;
 * the back view calls back, which finishes the screen.
 */
package com.zalrador.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrador.base.BaseActivity;
import com.zalrador.utils.PackageInfoUtil;
import com.alrorio.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + PackageInfoUtil.getAppVersion(this));
	}

	public void back(View view) {
		finish();
	}
}
