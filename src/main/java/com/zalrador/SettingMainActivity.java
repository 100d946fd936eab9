/*
 * Settings screen that shows the logged-in user's avatar, name, company and role, and opens the
 * account, feedback, about and admin screens. What it shows depends on the role id read from
 * shared preferences in init, which sets roleid. updateData reads roleid afterwards, so init must
 * run first. Replies to network requests arrive in the @Subscriber methods, matched by the tag
 * string given when each request is sent. The avatar change runs uploadLogo, then updateFaceImage,
 * then onRspUpdateFaceImage, and the faceUrl field carries the new URL across those steps.
 */
package com.zalrador;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.activity.MyWebView;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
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
import com.zalrador.view.RoundImageView;
import com.alrorio.R;
import com.dravetec.bean.LoginUserInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;

import java.io.File;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZUIThread;

public class SettingMainActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * Not assigned anywhere in this class; the version dialog uses its own local Dialog instead.
     */
    private Dialog dialog;
    private RelativeLayout layoutModPhone;
    private LinearLayout layoutSignIn, layoutVisit;

    private RelativeLayout layoutChangePaw;

    private RelativeLayout layoutMessage;

    private RelativeLayout layoutFeedBack, layoutAbout, layoutAddUser, layoutEntrance;

    private ImageView imgModPhone;

    private RoundImageView accountUserImg;
    private TextView tv_SignIn, tv_Visit, txt_Name, txt_Company, txt_Companyid, txt_Roleid, txt, txt1, tv_verdesc;

    /**
     * Role label picked in init: empty for ordinary users. updateData treats an empty value as "no
     * role", which hides the company code.
     */
    private String roleid;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Set by a successful upload and read again in onRspUpdateFaceImage, so the server's URL
     * outlives the upload callback and is still there for the face-change reply.
     */
    private String faceUrl = "";

    /**
     * Static handle set in onCreate. It is null until the first onCreate, and then holds the most
     * recently created screen.
     */
    private static SettingMainActivity instance = null;

    public static SettingMainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        instance = this;
        setContentView(R.layout.settingmain_activity);
        init();
        // Built after init but before updateData, because updateData passes these options to the
        // image loader. Images are cached in memory and on disk, and a blank URL falls back to the
        // default avatar.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        updateData();
    }

    public void init() {
        txt1 = (TextView) findViewById(R.id.txt1);
        txt = (TextView) findViewById(R.id.txt);
        layoutEntrance = (RelativeLayout) findViewById(R.id.layoutEntrance);
        layoutAddUser = (RelativeLayout) findViewById(R.id.layoutAddUser);
        txt_Companyid = (TextView) findViewById(R.id.txt_Companyid);
        txt_Roleid = (TextView) findViewById(R.id.txt_Roleid);
        tv_verdesc = (TextView) findViewById(R.id.tv_verdesc);
        txt_Company = (TextView) findViewById(R.id.txt_Company);
        txt_Name = (TextView) findViewById(R.id.txt_Name);
        accountUserImg = (RoundImageView) findViewById(R.id.account_userImg);
        layoutAbout = (RelativeLayout) findViewById(R.id.layoutAbout);
        layoutModPhone = (RelativeLayout) findViewById(R.id.layoutModPhone);
        layoutChangePaw = (RelativeLayout) findViewById(R.id.layoutChangePaw);
        layoutMessage = (RelativeLayout) findViewById(R.id.layoutMessage);
        layoutFeedBack = (RelativeLayout) findViewById(R.id.layoutFeedBack);
        imgModPhone = (ImageView) findViewById(R.id.imgModPhone);
        layoutVisit = (LinearLayout) findViewById(R.id.layoutVisit);
        layoutSignIn = (LinearLayout) findViewById(R.id.layoutSignIn);
        tv_Visit = (TextView) findViewById(R.id.tv_Visit);
        tv_SignIn = (TextView) findViewById(R.id.tv_SignIn);
        layoutVisit.setOnClickListener(this);
        layoutSignIn.setOnClickListener(this);
        tv_Visit.setOnClickListener(this);
        tv_SignIn.setOnClickListener(this);
        layoutFeedBack.setOnClickListener(this);
        layoutModPhone.setOnClickListener(this);
        layoutChangePaw.setOnClickListener(this);
        layoutMessage.setOnClickListener(this);
        layoutAbout.setOnClickListener(this);
        accountUserImg.setOnClickListener(this);
        layoutAddUser.setOnClickListener(this);
        layoutEntrance.setOnClickListener(this);
        // Shows the installed version string. checkNewVersion sends the same string to the server
        // and compares against it.
        tv_verdesc.setText(PackageInfoUtil.getAppVersion(context));
        // Uses contains rather than equality, and "1" is checked before "2". A stored value such
        // as "12" therefore gets the first label. Both admin branches show the add-user and
        // admin-entrance rows; every other value hides them and leaves roleid empty.
        if (SharedPreferencesUtil.readRoleid(SettingMainActivity.this).contains("1")) {
            roleid = "超级管理员";
            layoutAddUser.setVisibility(View.VISIBLE);
            layoutEntrance.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            txt1.setVisibility(View.VISIBLE);
        } else if (SharedPreferencesUtil.readRoleid(SettingMainActivity.this).contains("2")) {
            roleid = "管理员";
            layoutAddUser.setVisibility(View.VISIBLE);
            layoutEntrance.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            txt1.setVisibility(View.VISIBLE);
        } else {
            roleid = "";
            layoutAddUser.setVisibility(View.GONE);
            layoutEntrance.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
            txt1.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the user-info reply. Integer.parseInt throws if the status is not numeric. On status
     * 0 it redraws the header 500 ms later on the UI thread rather than right away.
     */
    @Subscriber(tag = "getuserinfo")
    private void onRspGetUserInfo(HttpRspObject obj) {
        Logger.e(TAG, "onRspGetUserInfo:" + obj.getRspBody());
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            ZUIThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            }, 500L);
        }

    }

    /**
     * Fills the header from the application's cached LoginUserInfo. Each field has a fallback:
     * company name falls back to company id, and name falls back to mobile number.
     */
    private void updateData() {
        LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
        Logger.e(TAG, "updateData():" + info.toString());
        // A face URL saved in preferences wins over the one in the user info. The first call, with
        // nothing saved, shows the user-info URL and stores it, so later calls and uploads read
        // from preferences.
        if (StringUtil.isBlank(SharedPreferencesUtil.getMyFaceUrl(this))) {
            imageLoader.displayImage(info.getFaceurl(), accountUserImg, options);
            SharedPreferencesUtil.saveMyFaceUrl(this, info.getFaceurl());
        } else {
            imageLoader.displayImage(SharedPreferencesUtil.getMyFaceUrl(this), accountUserImg, options);
        }
        if (!StringUtil.isBlank(info.getSys_company_name())) {
            txt_Company.setText(info.getSys_company_name());
        } else {
            txt_Company.setText(info.getSys_company_id());
        }
        if (!StringUtil.isBlank(info.getName())) {
            txt_Name.setText(info.getName());
            // The role suffix is added in both branches, so it appears whether the name or the
            // mobile number is shown.
            if (!StringUtil.isBlank(roleid)) {
                txt_Roleid.setText("(" + roleid + ")");
            }
            // Only a non-blank name is saved; when the mobile number is shown instead, nothing is
            // stored.
            SharedPreferencesUtil.saveMyUserName(this, info.getName());
        } else {
            txt_Name.setText(info.getMobileno());
            if (!StringUtil.isBlank(roleid)) {
                txt_Roleid.setText("(" + roleid + ")");
            }
        }

        // The company code line is shown only to the two admin roles that init recognises; for
        // everyone else the view is hidden.
        if (!(roleid.equals(""))) {
            txt_Companyid.setText("企业码：" + SharedPreferencesUtil.readCompanyid(SettingMainActivity.this));
        } else {
            txt_Companyid.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first display.
        imgModPhone.setImageResource(R.drawable.next_focus);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutModPhone) {
            Intent intent = new Intent(this, ModPhoneActivity.class);
            startActivity(intent);
        } else if (v == layoutChangePaw) {
            Intent intent = new Intent(this, ModPwdActivity.class);
            startActivity(intent);

        } else if (v == layoutMessage) { //消息设置
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);

        } else if (v == layoutFeedBack) { //意见反馈
            Intent intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);

        } else if (v == layoutAddUser) {
            Intent intent = new Intent(this, AddUser.class);
            startActivity(intent);
        } else if (v == layoutSignIn) {

            // Sign-in and visit are reachable from both a layout and its text view, and each pair
            // leads to the same screen. These four paths finish this activity with no transition
            // animation, so switching behaves like changing tabs rather than stacking screens.
            Intent intent = new Intent(this, SigninMainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        } else if (v == layoutVisit) {
            Intent intent = new Intent(this, CustomerManageActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        } else if (v == tv_SignIn) {
            Intent intent = new Intent(this, SigninMainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        } else if (v == tv_Visit) {
            Intent intent = new Intent(this, CustomerManageActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        } else if (v == layoutAbout) {
            Intent intent = new Intent(this, MyWebView.class);
            Bundle bs = new Bundle();
            bs.putString("URL", "http://www.company.example/");
            bs.putString("TITLE", getString(R.string.aboutus_sjb));
            intent.putExtras(bs);
            startActivity(intent);
        } else if (v == accountUserImg) {
            // Hands the avatar view to the base class's showWnd. The chosen picture comes back
            // through uploadFile below.
            showWnd(accountUserImg,accountUserImg,"face",true);
        } else if (v == layoutEntrance) {
            Intent intent = new Intent(this, MyWebView.class);
            Bundle bs = new Bundle();
            // The current session id from preferences goes into the query string, so the web page
            // opens with this login.
            bs.putString("URL", "http://admin.company.example/appAdmin?sessionid=" + SharedPreferencesUtil.readSessionid(this));
            bs.putString("TITLE", "签到宝后台");
            intent.putExtras(bs);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Signature takes a View, matching a click handler; the view itself is ignored.
     */
    public void setVersionUpdate(View v) {
        checkNewVersion();
    }
    
    
    public void checkNewVersion(){
		Logger.e(TAG, "checkNewVersion()");
		RequestParams params = new RequestParams();
		String appVersion = PackageInfoUtil.getAppVersion(this);
		// Version and app type go in the path's query string, so params stays empty. The last
		// argument is the tag that routes the reply to updateCheckNewVersion.
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/update/check/?verid="+appVersion+"&apptype=qdblite",params,
				"/update/check/SettingMainActivity");
	}
    
    @Subscriber(tag="/update/check/SettingMainActivity")
	private void updateCheckNewVersion(HttpRspObject rspObj){
		// Dismisses the loading dialog first, whatever the outcome.
		DialogLoading.getInstance().dimissLoading();
		Map<String, Object> mUpdateInfos;
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			// On status 0 the body is read as a map. It must hold "verid", "updatemsg" and
			// "download", or toString throws on a missing key.
			mUpdateInfos = (Map<String, Object>) rspObj.getRspObj();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			String verid = mUpdateInfos.get("verid").toString();
			String oldverid = PackageInfoUtil.getAppVersion(context);
			if(!verid.equals(oldverid)){
				// Splits each version on dots and compares the first three parts as integers, most
				// significant first. Both strings need at least three numeric parts. Example:
				// server "2.1.0" against installed "2.0.5": the major parts are equal, 1 > 0, so
				// the dialog opens. Server "1.9.9" against "2.0.0" reports that the app is already
				// current.
				String[] newVer = verid.split("\\.");
				String[] oldVer = oldverid.split("\\.");
				if(Integer.parseInt(newVer[0]) > Integer.parseInt(oldVer[0])){
					//大版本更新
					checkVersionDialog(mUpdateInfos.get("updatemsg").toString(),mUpdateInfos.get("download").toString(),"0",verid);
				}else if(Integer.parseInt(newVer[0]) == Integer.parseInt(oldVer[0])){
					if(Integer.parseInt(newVer[1]) > Integer.parseInt(oldVer[1])){
						//次版本更新
						checkVersionDialog(mUpdateInfos.get("updatemsg").toString(),mUpdateInfos.get("download").toString(),"0",verid);
					}else if(Integer.parseInt(newVer[1]) == Integer.parseInt(oldVer[1])){
						if(Integer.parseInt(newVer[2]) > Integer.parseInt(oldVer[2])){
							//小版本更新
							checkVersionDialog(mUpdateInfos.get("updatemsg").toString(),mUpdateInfos.get("download").toString(),"0",verid);
						}else if(Integer.parseInt(newVer[2])==Integer.parseInt(oldVer[2])){
							ToastUtil.showMessage(this, "已是新版本");
						}else{
							ToastUtil.showMessage(this, "已是新版本");
						}
					}else{
						ToastUtil.showMessage(this, "已是新版本");
					}
				}else{
					ToastUtil.showMessage(this, "已是新版本");
				}
			} else if(verid.equals(PackageInfoUtil.getAppVersion(context))){
				ToastUtil.showMessage(this, "已是新版本");
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
    
    /**
     * Shows the update prompt with the message and the new version. isForce "1" leaves cancel
     * without a listener, so only OK dismisses the dialog. Every call in this class passes "0".
     */
    private void checkVersionDialog(String msg, final String url, String isForce, String ver) {
		final Dialog checkVersion = new Dialog(this, R.style.MyDialogStyle);
		checkVersion.setContentView(R.layout.check_version_dialog);
		TextView tv_title = (TextView) checkVersion.findViewById(R.id.content_tv);
		TextView tv_verdesc = (TextView) checkVersion.findViewById(R.id.tv_verdesc);
		Button btn_cancel = (Button) checkVersion.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) checkVersion.findViewById(R.id.btn_ok);
		tv_title.setText(msg);
		tv_verdesc.setVisibility(View.VISIBLE);
		tv_verdesc.setText(ver);
		if (!"1".equals(isForce)) {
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
				// A blank download URL gives a failure toast instead of starting a download.
				if (StringUtil.isBlank(url)) {
					ToastUtil.showMessage(context, R.string.app_update_fail);
				} else {
					DownloadUtil.getInstance(context).download(url, R.drawable.icon);
				}
			}
		});
		checkVersion.show();
	}
    
    @Override
	protected void uploadFile(String capturePath) {
		super.uploadFile(capturePath);
		uploadLogo(capturePath);
	}
    
    public void uploadLogo(String path){
    	try {
			// The loading dialog opened here is closed by the upload callbacks. It is closed again
			// in onRspUpdateFaceImage.
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			File file = new File(path);
			params.put("file", file,"application/octet-stream");
			// The entity is repeatable so the request can be resent. The JSON streamer is off, so
			// the file goes as a regular multipart part.
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(this,"/upload/",params,new BaseJsonHttpResponseHandler<Map<String, Object>>(){
				@Override
				public void onFailure(int statusCode, Header[] headers,	Throwable throwable, String rawJsonData, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(SettingMainActivity.this, R.string.connect_failure);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if(response != null){
						// The server signals success with resid "0". String.valueOf turns a
						// missing key into "null", which falls through to the error toast with
						// resmsg.
						if(String.valueOf(response.get("resid")).equals("0")){
							faceUrl = String.valueOf(response.get("imgurl"));
							// Uploading only stores the image. The user's avatar is switched by
							// the separate PUT in updateFaceImage, which reuses faceUrl.
							updateFaceImage(faceUrl);
						}else{
							ToastUtil.showMessage(SettingMainActivity.this, String.valueOf(response.get("resmsg")));
						}
					}else{
						ToastUtil.showMessage(SettingMainActivity.this, R.string.connect_failure);
					}
				}

				@Override
				protected Map<String, Object> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
					// Turns the raw body into the map that onSuccess and onFailure receive.
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void updateFaceImage(String face){
    	// A JSONException here is only printed. The PUT is still sent with whatever the object
    	// holds.
    	JSONObject jObj = new JSONObject();
    	try {
			jObj.put("faceurl", face);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag links the reply to onRspUpdateFaceImage.
		HttpUtilQdbEx.getInstance().newPutHttpReq(this, "/user/face/change/", jObj, "/user/face/change/SettingMainActivity");
	}
    
    @Subscriber(tag = "/user/face/change/SettingMainActivity")
    private void onRspUpdateFaceImage(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        // A non-numeric status makes parseInt throw. On 0 the new URL is saved to preferences, so
        // updateData prefers it later. It also updates this user's face URL in the local
        // phone-book table, and the avatar is redrawn at once from faceUrl.
        if (Integer.parseInt(Ret) == 0) {
        	SharedPreferencesUtil.saveMyFaceUrl(SettingMainActivity.this, faceUrl);
        	LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
        	SQLiteManager.getInstance().updatePhoneBookInfo(info.getUserid(), PhoneBookInfo.clo_faceurl, faceUrl);
        	imageLoader.displayImage(faceUrl, accountUserImg, options);
        	ToastUtil.showMessage(this, Msg);
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }
 
}
