/*
 * Shows the signed-in user's profile (avatar, company, name, phone), routes taps on its rows to
 * other screens or to a logout dialog, and drives the avatar change. Text comes from
 * MyApplication's user info, while the avatar URL prefers a copy saved in shared preferences. An
 * avatar change is a chain: a file path arrives in uploadFile, uploadLogo posts it to "/upload/",
 * a successful reply's imgurl is kept in faceUrl and PUT to "/user/face/change/", and the EventBus
 * reply then saves that URL to preferences and the local phone-book table and redisplays it.
 * User-info events ("/user/FragmentProfile", "getuserinfo") and becoming visible again all end in
 * updateData.
 */
package com.dravetec.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.activity.AboutUsActivity;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
import com.zalrador.base.BasePhotoFragment;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.RoundImageView;
import com.alrorio.R;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.LoginUserInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;
import com.dravetec.my.activity.QrcodeListActivity;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZUIThread;

/**
 * Click handling is one identity-based dispatch in onClick for all registered views.
 */
public class FragmentProfile_Sign extends BasePhotoFragment implements View.OnClickListener {
	private RelativeLayout rlFragmentprofileSet;
	private  RelativeLayout rl_fragmentprofile_feedback;
	private  RelativeLayout rlfragmentprofile_aboutus;
	private  RelativeLayout re_topInfo;
	private RelativeLayout iv_add;
	private  RelativeLayout rlfragmentprofile_mobilesigh;
	private  RelativeLayout rlfragmentprofile_modpwd;
	private RoundImageView accountUserImg;
	private TextView tvAccountName;
	private TextView tv_company_code; //公司代码
	private TextView tv_company; //公司
	private TextView tvAccountPhoneNumber;

	private Button btn_exit;
	/** 二维码*/
	private RelativeLayout rl_fragmentprofile_qrcode;

	/**
	 * Built in onActivityCreated; stays null if setup is skipped there.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG="FragmentProfile";
	private Dialog dialog;

	/**
	 * Carries the URL from a successful upload over to onRspUpdateFaceImage, which saves and shows
	 * it after the server accepts the change.
	 */
	private String faceUrl="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 注册订阅者
		EventBus.getDefault().register(this);

		View fragment_05 = inflater.inflate(R.layout.fragment_profile_sign, container, false);
		return fragment_05;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With the "isConflict" flag set in the saved state, setup is skipped and the options,
		// views and listeners all stay unset.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
			return;
		// Images are cached in memory and on disk, rotated by their EXIF data, and the default
		// avatar is shown when the URL is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// Views must be bound before updateData writes into them.
		findViews();
		updateData();
	}

	/**
	 * 从服务器获取最新数据
	 * @param rspObj
	 */
	@Subscriber(tag = "/user/FragmentProfile")
	private void updateServerInfo(HttpRspObject rspObj) {

		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// On success the raw body is stored under key_getuserinfo, then updateData re-reads the
		// user info and redraws.
		if (status.equals("0")) {
			Map<String, Object> rspObj1 = (Map<String, Object>) rspObj.getRspObj();
			SharedPreferencesUtil.putString(getActivity(), CommKey.key_getuserinfo, rspObj.getRspBody());
			updateData();
		}
	}

	private void findViews() {
		//个人信息    公司代码
		re_topInfo=(RelativeLayout) getView().findViewById(R.id.re_topInfo);
		iv_add=(RelativeLayout) getView().findViewById(R.id.iv_add);
		//个人头像
		accountUserImg=(RoundImageView) getView().findViewById(R.id.account_userImg);
		//个人姓名和部门
		tvAccountName=(TextView) getView().findViewById(R.id.tv_account_name);
		//公司代码
		tv_company_code=(TextView) getView().findViewById(R.id.tv_company_code);
		//公司
		tv_company=(TextView) getView().findViewById(R.id.tv_company);
		//手机号
		tvAccountPhoneNumber=(TextView) getView().findViewById(R.id.tv_account_phoneNumber);
		//系统设置
		rlFragmentprofileSet=(RelativeLayout) getView().findViewById(R.id.rl_fragmentprofile_set);
		//意见反馈
		rl_fragmentprofile_feedback = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_feedback);
		//二维码
		rl_fragmentprofile_qrcode = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_qrcode);
		//关于我们
		rlfragmentprofile_aboutus = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_aboutus);
		//更换手机号
		rlfragmentprofile_mobilesigh = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_mobilesigh);
		//修改密码
		rlfragmentprofile_modpwd = (RelativeLayout)getView().findViewById(R.id.rl_fragmentprofile_modpwd);
		//退出按钮
		btn_exit = (Button) getView().findViewById(R.id.btn_exit);

		// Every listener is this fragment, so onClick tells the views apart by reference.
		iv_add.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		rlfragmentprofile_mobilesigh.setOnClickListener(this);
		rlfragmentprofile_modpwd.setOnClickListener(this);
		rlFragmentprofileSet.setOnClickListener(this);
		rlfragmentprofile_aboutus.setOnClickListener(this);
		re_topInfo.setOnClickListener(this);
		accountUserImg.setOnClickListener(this);
		rl_fragmentprofile_feedback.setOnClickListener(this);
		rl_fragmentprofile_qrcode.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			// 不在最前端显示 相当于调用了onPause();
			System.out.println();
		}else{
			// 在最前端显示 相当于调用了onResume();
			System.out.println();
			// Only becoming visible triggers a refresh; hiding does nothing but print.
			updateData();
		}
		super.onHiddenChanged(hidden);
	}

	@Subscriber(tag = "getuserinfo")
	private void onRspGetUserInfo(HttpRspObject obj) {

		Logger.e(TAG,"onRspGetUserInfo:"+obj.getRspBody());
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// A non-numeric status makes parseInt throw a NumberFormatException.
		if(Integer.parseInt(Ret) == 0){
			// 延时500毫秒再更新界面
			ZUIThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateData();
				}
			}, 500);
		}
	}

	private void updateData() {
		// info must be non-null, because toString is called on it next.
		LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
		Logger.e(TAG,"updateData():"+info.toString());
		// A locally saved face URL takes precedence over the one in the user info. Only when none
		// is saved is the server URL shown and then saved. After that, server-side changes to
		// faceurl are not shown until the saved value is replaced, as onRspUpdateFaceImage does.
		if (StringUtil.isBlank(SharedPreferencesUtil.getMyFaceUrl(getActivity()))){
			imageLoader.displayImage(info.getFaceurl(), accountUserImg, options);
			SharedPreferencesUtil.saveMyFaceUrl(getActivity(),info.getFaceurl());
		}else {
			imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(getActivity()), accountUserImg, options);
		}
		//公司代码
		if (!StringUtil.isBlank(info.getSys_company_code())){
			tv_company_code.setText("公司代码:"+info.getSys_company_code());
		}else {
			tv_company_code.setText("公司代码:");
		}
		//公司：
		if (!StringUtil.isBlank(info.getSys_company_name())){
			tv_company.setText("公司:"+info.getSys_company_name());
		}else {
			tv_company.setText("公司:"+info.getSys_company_id());

		}
		//姓名 部门：
		if (!StringUtil.isBlank(info.getName())){
			tvAccountName.setText("姓名:"+info.getName()+" "+info.getSys_department_name());
			SharedPreferencesUtil.saveMyUserName(getActivity(),info.getName());
		}else {
			tvAccountName.setText("姓名:"+info.getMobileno());
		}

		//电话：
		if (!StringUtil.isBlank(info.getMobileno())){
			tvAccountPhoneNumber.setText("手机:"+info.getMobileno());
		}else {
			tvAccountPhoneNumber.setText("手机:");
		}
	}

    private void onClickAdd() {
		Intent intent = new Intent(getActivity(), SelectPhoneBookActivity.class);
		// "mode" 1 is passed as an int extra to SelectPhoneBookActivity.
		intent.putExtra("mode", 1);
		startActivity(intent);


    }
	@Override
	public void onClick(View v) {
		if(v==iv_add){
			onClickAdd();
		}else if(v==rlFragmentprofileSet){
			startActivity(new Intent(getActivity(),SettingActivity.class));
		}
		else if(v==rlfragmentprofile_mobilesigh){
			Intent intent=new Intent(getActivity(),ModPhoneActivity.class);
			startActivity(intent);
		}
		else if(v==rlfragmentprofile_aboutus){
			startActivity(new Intent(getActivity(),AboutUsActivity.class));
		}
		else if(v==rlfragmentprofile_modpwd){
			Logger.e(TAG,"onClick  rl_fragmentprofile_modpwd");
			Intent intent=new Intent(getActivity(),ModPwdActivity.class);
			startActivity(intent);
		}
		else if(v==btn_exit){
			exitDialog();
		}else if (v== accountUserImg){
			// Starts the base class's photo flow for the avatar; uploadFile below is where a
			// picked file path enters this class.
			showWnd(accountUserImg,accountUserImg,"face",true);
		}
		else if(v==re_topInfo){
		}else if (v== rl_fragmentprofile_feedback){//意见反馈页面
			Intent intent=new Intent();
			intent.setClass(getActivity(), FeedBackActivity.class);
			startActivity(intent);

		}else if (v== rl_fragmentprofile_qrcode){//二维码
			Intent intent=new Intent();
			intent.setClass(getActivity(), QrcodeListActivity.class);
			startActivity(intent);

		}

	}
	/**
	 * 框框退出
	 */
	private void exitDialog() {
		// Kept in a field so the button listeners can dismiss it.
		dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		tv_title.setText("您确定退出手机办？");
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
				// Logs out before dismissing.
				exit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	 private void exit() {
		 // Clears the stored user id, logs out the application, then closes every activity
		 // AppManager tracks.
		 SharedPreferencesUtil.delUserID(getActivity());
		 MyApplication.getInstance().logout(null);
		 AppManager.getAppManager().finishAllActivity();
	}

	@Override
	public void onDestroy() {
		// 解注册订阅者
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void uploadFile(final String path) {
		// The base class runs first, then the file is uploaded as the new avatar.
		super.uploadFile(path);
		uploadLogo(path);
	}

	public void uploadLogo(final String path) {
		try {
			// The loading dialog is dismissed in each upload callback and again in
			// onRspUpdateFaceImage.
			DialogLoading.getInstance().showLoading(getActivity());
			RequestParams params = new RequestParams();
			File file = new File(path);
			// The file is sent as a multipart part named "file" with a generic binary type; a
			// repeatable entity can be resent by the client, and the JSON streamer is turned off
			// so the body stays multipart.
			params.put("file", file, "application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);

			HttpUtilQdbEx.newPostParams(getActivity(), "/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  Throwable throwable, String rawJsonData,
									  Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(getActivity(), R.string.connect_failure);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if (response != null) {
						// String.valueOf lets resid match "0" whether it was parsed as a string or
						// an integer; a missing resid becomes "null" and shows resmsg.
						if (String.valueOf(response.get("resid")).equals("0")) {
							// Saved in the field so the later face-change reply can persist the
							// same URL.
							faceUrl =String.valueOf(response.get("imgurl"));
							updateFaceImage(faceUrl);

						} else {
							ToastUtil.showMessage(getActivity(), String.valueOf(response.get("resmsg")));
						}
					} else {
						ToastUtil.showMessage(getActivity(), R.string.connect_failure);
					}
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,
															boolean isFailure) throws Throwable {
					// Turns the raw JSON into the map that onSuccess and onFailure receive.
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateFaceImage(String faceurl) {
		// The PUT body is a single JSON field, faceurl.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("faceurl", faceurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The tag routes the reply to onRspUpdateFaceImage.
		HttpUtilQdbEx.getInstance().newPutHttpReq(getActivity(), "/user/face/change/", jObj, "/user/face/change/");
	}

	@Subscriber(tag = "/user/face/change/")
	private void onRspUpdateFaceImage(HttpRspObject obj) {

		DialogLoading.getInstance().dimissLoading();

		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret+"  Msg:"+Msg);

		if(Integer.parseInt(Ret)==0){

			// Saving here makes updateData prefer this URL from now on.
			SharedPreferencesUtil.saveMyFaceUrl(getActivity(),faceUrl);

			LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
			// Keeps the local phone-book row for this user in step with the new avatar.
			SQLiteManager.getInstance().updatePhoneBookInfo(info.getUserid(), PhoneBookInfo.clo_faceurl, faceUrl);
			imageLoader.displayImage(faceUrl, accountUserImg, options);
			
			ToastUtil.showMessage(getActivity(), Msg);

		}else{
			// On failure the server's message is shown and nothing is saved.
			ToastUtil.showMessage(getActivity(), Msg);
		}
	}


}
