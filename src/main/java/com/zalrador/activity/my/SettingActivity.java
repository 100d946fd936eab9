/*
 * Settings screen that shows the media cache size and can clear it, keeps a photo compression
 * level from a slider, opens the message settings, and logs out after a confirmation dialog.
 * Logout posts to "/logout/", and the reply returns through EventBus to onRspLogout. There, status
 * 0 clears the stored user and closes every activity. The compression level is read from
 * preferences in initView and written back in onDestroy.
 */
package com.zalrador.activity.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.MyApplication;
import com.zalrador.activity.workteam.FileUtils;
import com.zalrador.base.BaseActivity;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.alrorio.R;

import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_exit;
	private RelativeLayout rl_setmessage;
	private Dialog dialog;
	private RelativeLayout rl_setting_cleanbuffer;
	private TextView size_tv;
	private SeekBar seekBar;
	private TextView pic_tv;
	/**
	 * Default 7 is replaced in initView by the stored value. The slider listener never lets it
	 * drop below 1.
	 */
	private int quilty=7;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		addListeners();
	}

	private void initView() {
		btn_exit = (Button)findViewById(R.id.button_setting_exit);
		rl_setmessage = (RelativeLayout)findViewById(R.id.rl_setting_setmessage);
		rl_setting_cleanbuffer=(RelativeLayout)findViewById(R.id.rl_setting_cleanbuffer);
		size_tv = (TextView)findViewById(R.id.size_tv);
		// The label shows the formatted total size of the media cache folder.
		size_tv.setText(FileUtil.FormetFileSize(FileUtil.getTotalFolderSize(FileUtil.getMediaCachePath(SettingActivity.this))));
		pic_tv=(TextView)findViewById(R.id.pic_tv);
		seekBar=(SeekBar)findViewById(R.id.seek);
		quilty=SharedPreferencesUtil.getPicQuilityl(context);
		// The slider listener is attached later in addListeners, so this setProgress does not
		// reach it and the label is set by hand on the next line.
		seekBar.setProgress(quilty);
		pic_tv.setText("拍照图片压缩:"+seekBar.getProgress());
	}

	private void addListeners() {
		btn_exit.setOnClickListener(this);
		rl_setmessage.setOnClickListener(this);
		rl_setting_cleanbuffer.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Dragging to 0 forces the value to 1. setProgress(1) then calls this listener
				// again with 1, which updates the label.
				if(progress!=0){
					quilty=progress;
				   pic_tv.setText("拍照图片压缩:"+progress);
				}else{
					// 压缩值最小为1
					quilty=1;
					seekBar.setProgress(quilty);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The level is saved only here, so it reaches preferences when the screen is destroyed.
		SharedPreferencesUtil.savePicQuility(context,quilty);	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_setmessage:
			Intent intent = new Intent(this,SettingMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setting_cleanbuffer:
			// Both file caches are deleted first, so the size recomputed next reflects the
			// deletion. The image loader's disk and memory caches are then cleared as well.
			FileUtils.deleteCache(this);  
			FileUtils.deleteCacheData(this);
		    size_tv.setText(FileUtil.FormetFileSize(FileUtil.getTotalFolderSize(FileUtil.getMediaCachePath(SettingActivity.this))));
		    //清除缓存
		    ImageLoader.getInstance().clearDiscCache();
	        ImageLoader.getInstance().clearDiskCache();  	
	        ImageLoader.getInstance().clearMemoryCache();
	        ToastUtil.showMessage(getApplicationContext(), "清除缓存成功");
			break;
		case R.id.button_setting_exit:
					exitDialog();
			break;
		default:
			break;
		}
	}

	public void back(View view) {

		this.finish();
	}

	// 退出登录
	private void exitDialog() {
		// Kept in a field so both button listeners can dismiss it.
		dialog = new Dialog(SettingActivity.this,R.style.MyDialogStyle);
		 dialog.setContentView(R.layout.exit_dialg);
		 TextView tv_title= (TextView) dialog.findViewById(R.id.title);
		 Button btn_cancel= (Button) dialog.findViewById(R.id.btn_cancel);
		 Button btn_ok= (Button) dialog.findViewById(R.id.btn_ok);
		 tv_title.setText("您确定退出签到宝？");
		 tv_title.setTextSize(16);
		 btn_cancel.setText("取消");
		 btn_ok.setText("确定");
		 btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		 btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends the logout request and closes the dialog without waiting for the
					// reply.
					exit();
					dialog.dismiss();
				}
			});
		 dialog.show();	
	}
	@Subscriber(tag = "/logout/")
	private void onRspLogout(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspLogout" + Ret+"  Msg:"+Msg);
		// The status string is parsed as an integer, so a non-numeric status throws
		// NumberFormatException.
		if (Integer.parseInt(Ret)==0) {
			// On success the stored user id is removed, the application logs out, and every
			// activity tracked by AppManager is finished.
			SharedPreferencesUtil.delUserID(SettingActivity.this);
			MyApplication.getInstance().logout(null);
			AppManager.getAppManager().finishAllActivity();
		}else{
			ToastUtil.showMessage(SettingActivity.this, Msg);	
		}

	}
	/**
	 * Posts an empty body. The reply arrives in onRspLogout through the "/logout/" tag.
	 */
	private void exit(){
		// The spinner shown here is closed in onRspLogout when the reply arrives.
		DialogLoading.getInstance().showLoading(SettingActivity.this);
		JSONObject jObj = new JSONObject();
		HttpUtilQdbEx.getInstance().newPostHttpReq(SettingActivity.this,
				"/logout/", jObj, "/logout/");
	}
}
