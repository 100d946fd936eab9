/*
 * Posts requests to the app's server through one shared loopj AsyncHttpClient and one
 * SyncHttpClient, adding session, user, device and version fields and choosing the base address
 * with getURL. Every method except postUpLoadLog reapplies timeouts on its client first, because
 * uploadingPic and publishPic raise them to 30 seconds and the setting would otherwise carry over.
 * The methods differ in which identity keys they add and how the body is encoded: streamed JSON, a
 * raw JSON entity, or the library's form encoding. isSuccess then reads the server's resid/resmsg
 * reply.
 */
package com.zalrador.http;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.zalrador.comm.Constant;
import com.zalrador.utils.Logger;
import com.zalrador.utils.PackageInfoUtil;
import com.zalrador.utils.PhoneInfoUtil;
import com.zalrador.utils.SharedPreferencesUtil;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.DeviceUtil;
import org.lorreno.utils.TimeUtils;

public class HttpUtil {
	private static String TAG = "HttpUtil";
	/**
	 * A single async client serves every caller, so timeout and header changes made by one method
	 * apply to all later requests until they are changed again.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();
	static {
		client.setTimeout(10000);
		client.setConnectTimeout(10000);
	}

	public static String getURL(Context con, String url) {
		// The match is a substring test anywhere in the path. For example, "order/pay_list" yields
		// Constant.getPayUrl() + "order/pay_list", while "user/info" yields Constant.getUrl() +
		// "user/info".
		if(url.contains("pay_")||url.contains("insur")){
			return Constant.getPayUrl() + url;
		}else{
		return Constant.getUrl() + url;
		}
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		// 每次重新设置超时
		client.setTimeout(10000);
		client.setConnectTimeout(10000);
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype","70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", appVersion);
		params.put("mobileno",SharedPreferencesUtil.readPhoneNum(context));
		// With the JSON streamer enabled, the params are sent as a JSON object body rather than as
		// form fields.
		params.setUseJsonStreamer(true);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "post URL: " + getURL(context, url));
		Logger.d(TAG, "post:" + params.toString());
	}
	public static void postQdb(Context context, String url,
			RequestParams params, AsyncHttpResponseHandler res) {
		// 每次重新设置超时
		client.setTimeout(10000);
		client.setConnectTimeout(10000);
		// The header is removed from the shared client itself, so it stays absent for every later
		// request, not just this one.
		client.removeHeader("Transfer-Encoding");
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		String appVersion = PackageInfoUtil.getAppVersion(context);
		// This variant uses its own key names, verid and curr_time, and does not add imeino,
		// apptype or mobileno.
		params.put("verid", appVersion);
		params.put("curr_time", TimeUtils.getCurrentTime());
		params.setUseJsonStreamer(true);
		client.post(context, getURL(context, url), params, res);
		Logger.e(TAG, "postQdb post URL: " + getURL(context, url));
		Logger.e(TAG, "postQdb params:" + params.toString());
	}
	
	public static void post2(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		//同步请求
		syncClient.setTimeout(10000);
		syncClient.setConnectTimeout(10000);
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype","70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", appVersion);
		params.put("mobileno",SharedPreferencesUtil.readPhoneNum(context));
		params.setUseJsonStreamer(true);
		syncClient.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "post URL: " + getURL(context, url));
		Logger.d(TAG, "post:" + params.toString());
	}
	
	public static void postUploadAdress(Context context, String url, JSONObject userParams, AsyncHttpResponseHandler res) {
		try{
			client.setTimeout(10000);
			client.setConnectTimeout(10000);
			// The caller's JSONObject is modified in place. If any put or the entity construction
			// throws, the catch below only prints the stack trace, so no request is sent and res
			// is never called.
			userParams.put("sessionid", SharedPreferencesUtil.readSessionid(context));
			userParams.put("userid", SharedPreferencesUtil.readUserid(context));
			userParams.put("imeino", DeviceUtil.getIMEI(context));
			userParams.put("apptype", "70");
			String appVersion = PackageInfoUtil.getAppVersion(context);
			userParams.put("versionid", appVersion);
			userParams.put("mobileno",SharedPreferencesUtil.readPhoneNum(context));
			String entity = userParams.toString();
			StringEntity stringEntity = new StringEntity(entity, "UTF-8");
			client.post(context, getURL(context, url), stringEntity, "application/json", res);
			Logger.d(TAG, "post:" + userParams.toString());
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	public static void loginPost(Context context, String url, RequestParams params,AsyncHttpResponseHandler res) {
		client.setTimeout(10000);
		client.setConnectTimeout(10000);
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("imeino", DeviceUtil.getIMEI(context));
		params.put("apptype","70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.put("versionid", appVersion);
		params.setUseJsonStreamer(true);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "loginPost URL: " + getURL(context, url));
		Logger.d(TAG, "loginPost:" + params.toString());
	}
	public static void uploadingPic(Context context, String url,RequestParams params, AsyncHttpResponseHandler res) {
		// Thirty-second timeouts stay on the shared client until the next method resets them;
		// postUpLoadLog does not reset them.
		client.setTimeout(30000);
		client.setConnectTimeout(30000);
		params.put("imei", DeviceUtil.getIMEI(context));
		params.put("models",PhoneInfoUtil.getBrand() + "-" + PhoneInfoUtil.getModels());
		params.put("mobile", SharedPreferencesUtil.readPhoneNum(context));
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("apptype", "1");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.put("ver",appVersion);
		// The JSON streamer is not enabled here, so the library encodes params as a form body, and
		// as multipart when files have been added.
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "uploadingPic URL: " + getURL(context, url));
		Logger.d(TAG, "uploadingPic:" + params.toString());
	}
	/**
	 * 
	 * @Description:分享图片
	 * @param context
	 * @param url
	 * @param params
	 * @param res
	 */

	public static void publishPic (Context context, String url,RequestParams params, AsyncHttpResponseHandler res) {
		client.setTimeout(30000);
		client.setConnectTimeout(30000);
		params.put("mobileno", SharedPreferencesUtil.readPhoneNum(context));
		params.put("sessionid", SharedPreferencesUtil.readSessionid(context));
		params.put("userid", SharedPreferencesUtil.readUserid(context));
		params.put("apptype", "70");
		String appVersion = PackageInfoUtil.getAppVersion(context);
		params.put("versionid",appVersion);
		client.post(context, getURL(context, url), params, res);
		Logger.d(TAG, "publishPic URL: " + getURL(context, url));
		Logger.d(TAG, "publishPic:" + params.toString());
	}

	public static void postUpLoadLog(Context context, String url, RequestParams params, AsyncHttpResponseHandler res) {
		String appVersion = PackageInfoUtil.getAppVersion(context);
		// The identity fields are appended directly to the resolved address as a query string, so
		// url must already end with "?" or "&". For example, "log?" becomes the base +
		// "log?UserId=...&UserName=...&Ver=...&apptype=70".
		String posturl = getURL(context, url) + "UserId="
				+ SharedPreferencesUtil.readUserid(context) + "&UserName="
				+ SharedPreferencesUtil.readPhoneNum(context) + "&Ver="
				+ appVersion+"&apptype=70";
		// Timeouts are not reset here, so this request inherits whatever the last method set: 10
		// or 30 seconds.
		client.post(context, posturl, params, res);
		Logger.d(TAG, "URL: " + posturl);
		Logger.d(TAG,params.toString());
	}
	public static void canclePost() {
		// Cancels, with interruption, every pending and running request on the shared async
		// client, whichever method queued it. post2 uses the separate sync client.
		client.cancelAllRequests(true);
	}

	public static boolean isSuccess(String json, Context context, boolean isToast) {
		boolean success = true;
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			Logger.d(TAG,"isSuccess"+obj.toString());
			int resid = obj.getInt("resid");
			// Only resid 0 counts as success; any other value, such as 1 or -1, returns false. In
			// both branches resmsg is shown as a long toast when a context is given, isToast is
			// true and the key exists.
			if (resid == 0) {
				if(context!=null && isToast){
					if (obj.has("resmsg")) {
						Toast.makeText(context, obj.getString("resmsg"),Toast.LENGTH_LONG).show();
					}
				}
				success = true;
			} else {
				if(context!=null && isToast){
					if(obj.has("resmsg")){
						Toast.makeText(context, obj.getString("resmsg"),Toast.LENGTH_LONG).show();
					}
				}
				success = false;
			}
		} catch (JSONException e) {
			Logger.i(TAG, json);
			Logger.e(TAG, e.getMessage());
			e.printStackTrace();
			// Reached when the text is not valid JSON, such as an empty string, or when resid is
			// absent or not an integer; each of these returns false.
			success = false;
		}
		return success;
	}
}
