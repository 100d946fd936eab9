/*
 * Screen of five switches for chat alerts: new-message notification, sound, vibration, loudspeaker
 * and speech recognition. Notification, sound and vibration write their state to the chat SDK
 * options and to the helper model. The loudspeaker writes to both and also to SharedPreferences,
 * and speech recognition writes only to SharedPreferences. initView first attaches every listener
 * and then sets each switch from the stored values. Because setChecked fires the listener when the
 * state changes, that restore also writes the same values back to the SDK and storage.
 */
package com.zalrador.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.zalrador.DemoHXSDKModel;
import com.zalrador.base.BaseActivity;
import com.zalrador.message.applib.controller.HXSDKHelper;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

/**
 * 设置页面
 * 
 */
public class SettingMessageActivity extends BaseActivity implements
		View.OnClickListener {
	private ToggleButton messageStting;
	private ToggleButton voiceStting;
	private ToggleButton vibrationStting;
	private ToggleButton speechStting;
	private ToggleButton loudspeakerStting;
	/**
	 * Fetched once in onCreate. Every listener changes this same object and passes it back through
	 * setChatOptions.
	 */
	private EMChatOptions chatOptions;
	/**
	 * Read only when restoring the switches. The listeners write through
	 * HXSDKHelper.getInstance().getModel() rather than this field.
	 */
	private DemoHXSDKModel model;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_message);
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// 获取设置界面各种属性的状态
		model = HXSDKHelper.getInstance().getModel();
		// Must run after chatOptions and model are set, since both the listeners and the restore
		// use them.
		initView();

	}

	private void initView() {
		/** 接收新消息提示 */
		messageStting = (ToggleButton) findViewById(R.id.receive_new_message);
		// Each chat toggle updates the SDK options and also saves the value in the model. The
		// model is read at the end of initView to restore the switch, so both writes keep the screen and the SDK
		// in agreement.
		messageStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
             public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
                 // isSelected is the switch's new checked state. false turns new-message
                 // notification off in the options and the model.
                 if (!isSelected) {
                     chatOptions.setNotificationEnable(false);
                     EMChatManager.getInstance().setChatOptions(chatOptions);
                     HXSDKHelper.getInstance().getModel()
                         .setSettingMsgNotification(false);
                 } else {
                     chatOptions.setNotificationEnable(true);
                     EMChatManager.getInstance().setChatOptions(chatOptions);
                     HXSDKHelper.getInstance().getModel()
                         .setSettingMsgNotification(true);
                 }
             }
         });
		/** 声音提示 */
		voiceStting = (ToggleButton) findViewById(R.id.voice_setting);
		voiceStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
				 // Same pattern for sound: the new state goes to the options, the SDK and the
				 // model.
				 if (!isSelected) {
	                     chatOptions.setNoticeBySound(false);
	                     EMChatManager.getInstance().setChatOptions(chatOptions);
	                     HXSDKHelper.getInstance().getModel()
	                         .setSettingMsgSound(false);
	                 } else {
	                     chatOptions.setNoticeBySound(true);
	                     EMChatManager.getInstance().setChatOptions(chatOptions);
	                     HXSDKHelper.getInstance().getModel()
	                         .setSettingMsgSound(true);
	                 }
				}
			});

		/** 震动提示 */
		vibrationStting = (ToggleButton) findViewById(R.id.vibration_setting);
		vibrationStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
				// Same pattern for vibration.
				if (!isSelected) {
                   chatOptions.setNoticedByVibrate(false);
                   EMChatManager.getInstance().setChatOptions(chatOptions);
                   HXSDKHelper.getInstance().getModel()
                       .setSettingMsgVibrate(false);
               } else {
                   chatOptions.setNoticedByVibrate(true);
                   EMChatManager.getInstance().setChatOptions(chatOptions);
                   HXSDKHelper.getInstance().getModel()
                       .setSettingMsgVibrate(true);
               }
			}
		});
		
		/** 聊天扬声器 */
		loudspeakerStting = (ToggleButton) findViewById(R.id.loudspeaker_setting);
		// The speaker choice is also stored as the string "true" or "false" in SharedPreferences.
		// That stored value, not the model, restores the switch at the end of initView.
		loudspeakerStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
				if (!isSelected) {
                   chatOptions.setUseSpeaker(false);
                   EMChatManager.getInstance().setChatOptions(chatOptions);
                   HXSDKHelper.getInstance().getModel().setSettingMsgSpeaker(false);
    			   SharedPreferencesUtil.saveUseSpeak(getApplicationContext(),"false");
                  
               } else {
                   chatOptions.setUseSpeaker(true);
                   EMChatManager.getInstance().setChatOptions(chatOptions);
                   HXSDKHelper.getInstance().getModel()
                       .setSettingMsgSpeaker(true);
                   SharedPreferencesUtil.saveUseSpeak(getApplicationContext(),"true");
               }	
				
			}
		});	
		
		/** 语音识别 */
		speechStting = (ToggleButton) findViewById(R.id.speech_setting);
		// Speech recognition has no SDK setting here. Only the string "true" or "false" is stored.
		speechStting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isSelected) {
				if (!isSelected) {
					SharedPreferencesUtil.saveUseSpeech(getApplicationContext(),"false");
                  
               } else {
            	   SharedPreferencesUtil.saveUseSpeech(getApplicationContext(),"true");
               }	
				
			}
		});	
		
		// Listeners are already attached, so a setChecked that changes the state runs the listener
		// and writes the same value to the SDK and model again.
		if (model.getSettingMsgNotification()) {
			messageStting.setChecked(true);
		} else {
			messageStting.setChecked(false);
		}

		if (model.getSettingMsgSound()) {
			voiceStting.setChecked(true);
		} else {
			voiceStting.setChecked(false);
		}
		if (model.getSettingMsgVibrate()) {
			vibrationStting.setChecked(true);
		} else {
			vibrationStting.setChecked(false);
		}
		
		// Only the exact string "true" turns the switch on. A blank value, "false" or "TRUE" all
		// leave it off, since equals is case-sensitive.
		String useSpeak=SharedPreferencesUtil.getUseSPEAK(getApplicationContext());
		if(!StringUtil.isBlank(useSpeak)){
			if(useSpeak.equals("true")){
				loudspeakerStting.setChecked(true);		
			}else{
				loudspeakerStting.setChecked(false);		
			}
		}else{
			loudspeakerStting.setChecked(false);		
		}
		
		
		// Restored the same way as the speaker: anything but the exact string "true" means off.
		String useSpeech=SharedPreferencesUtil.getUseSpeech(getApplicationContext());
		if(!StringUtil.isBlank(useSpeech)){
			if(useSpeech.equals("true")){
				speechStting.setChecked(true);		
			}else{
				speechStting.setChecked(false);		
			}
		}else{
			speechStting.setChecked(false);		
		}
	}

	@Override
	public void onClick(View v) {
	
	}

	public void back(View view) {
		finish();
	}
}
