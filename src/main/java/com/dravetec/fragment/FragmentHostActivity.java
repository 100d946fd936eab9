/*
 * Hosts either the profile fragment or the main fragment, chosen by the boolean "profile" extra,
 * and registers itself with AppManager for as long as it lives.
 */
package com.dravetec.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zalrador.utils.AppManager;
import com.alrorio.R;

/**
 * 显示首页或个人中心Fragment的界面：extra "profile"=true 显示 FragmentProfile_Sign，否则 FragmentMain_Sign
 */
public class FragmentHostActivity extends FragmentActivity {

	public static final String KEY_PROFILE = "profile";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host);
		AppManager.getAppManager().addActivity(this);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// here would stack a second copy.
		if (savedInstanceState == null) {
			Fragment fragment = getIntent().getBooleanExtra(KEY_PROFILE, false) ? new FragmentProfile_Sign() : new FragmentMain_Sign();
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager, matching the add in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
