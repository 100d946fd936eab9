/*
 * Lets a tester type a phone number and start the agent with it. onResume refills the field from
 * stored preferences each time the screen returns. onSave checks the trimmed text with the
 * mobile-number test; if it passes, it turns on debug mode and then initializes the agent with
 * that number, otherwise it shows a toast.
 */
package com.example.testagent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalrador.agent.comm.QdbAgent;
import com.zalrador.agent.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import org.lorreno.utils.ToastUtil;

public class MainActivity extends Activity {
	private EditText mobile_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		mobile_et=(EditText) findViewById(R.id.mobile_et);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mobile_et.setText(SharedPreferencesUtil.readPhoneNum(MainActivity.this));
	}
	
	public void onSave(View v){
		if (StringUtil.isMobileNum(mobile_et.getText().toString().trim())) {
			QdbAgent.setDebugModel(true);
			QdbAgent.init(MainActivity.this,mobile_et.getText().toString().trim());
		} else {
			ToastUtil.showMessage(MainActivity.this, "手机号码不合法");
		}
	}
}
