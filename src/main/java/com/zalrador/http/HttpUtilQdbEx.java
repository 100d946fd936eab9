/*
 * Sends the app's REST calls through one shared loopj client with a 20 second timeout. Every
 * request gets the same session and location headers, built fresh from preferences and
 * ScreenLockLocation at call time. JSON bodies go as UTF-8 entities, and forms go as loopj params.
 * For the tagged instance methods, TagHandler turns any reply into an HttpRspObject: a body
 * holding "resid" sets the status and message, and anything else gives the failure status with the
 * connect_failure text. The object is then posted to EventBus under the tag. DELETE takes a body
 * through the client subclass, and each request runs in its own child HTTP context.
 */
package com.zalrador.http;

import android.content.Context;
import android.os.Looper;

import com.alrorio.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.HttpDelete;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zalrador.MyApplication;
import com.zalrador.comm.Constant;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.lorreno.utils.DeviceUtil;
import org.simple.eventbus.EventBus;

/**
 * 接口请求类：地址为 HttpUtil.getURL(path)。
 * The instance methods (newGetHttpReq, newPostHttpReq, newPutHttpReq, newDelHttpReq) post an
 * HttpRspObject on EventBus under the caller's tag, on the main thread. The static methods hand
 * the reply to the caller's loopj handler. The session travels in headers (sessionid, sn, lng, lat,
 * User-Agent) as in HttpClientHelper; JSON bodies carry none of it.
 */
public class HttpUtilQdbEx {
	private static final String TAG = "HttpUtilQdbEx";
	private static final String JSON = "application/json";
	/**
	 * One client serves every request, so the timeout and the per-request context override apply
	 * to all of them.
	 */
	private static final QdbHttpClient client = new QdbHttpClient();
	private static final HttpUtilQdbEx instance = new HttpUtilQdbEx();
	private final MessageConverter converter = new JsonMessageConverter();

	static {
		client.setTimeout(20000);	// 连接和读取
	}

	public static HttpUtilQdbEx getInstance() {
		return instance;
	}

	/** GET：参数写在 path 的查询串里，params 通常为空 */
	public void newGetHttpReq(Context ctx, String path, RequestParams params, String tag) {
		// params is passed to client.get, which adds it to the URL, and also to getURL, which only
		// logs it.
		client.get(ctx, getURL(ctx, "GET", path, params), getHeaders(ctx), params, new TagHandler(ctx, tag));
	}

	/** POST：JSON 请求体 */
	public void newPostHttpReq(Context ctx, String path, JSONObject body, String tag) {
		newPost(ctx, path, body, new TagHandler(ctx, tag));
	}

	/** PUT：JSON 请求体 */
	public void newPutHttpReq(Context ctx, String path, JSONObject body, String tag) {
		newPut(ctx, path, body, new TagHandler(ctx, tag));
	}

	/** DELETE：JSON 请求体 */
	public void newDelHttpReq(Context ctx, String path, JSONObject body, String tag) {
		newDel(ctx, path, body, new TagHandler(ctx, tag));
	}

	public static void newPost(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		client.post(ctx, getURL(ctx, "POST", path, body), getHeaders(ctx), toEntity(body), JSON, handler);
	}

	public static void newPut(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		client.put(ctx, getURL(ctx, "PUT", path, body), getHeaders(ctx), toEntity(body), JSON, handler);
	}

	public static void newDel(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		client.delete(ctx, getURL(ctx, "DELETE", path, body), getHeaders(ctx), toEntity(body), JSON, handler);
	}

	/** POST 表单（上传文件用 multipart） */
	public static void newPostParams(Context ctx, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// A null content type leaves Content-Type to the entity loopj builds from the params, for
		// example multipart once a file is added.
		client.post(ctx, getURL(ctx, "POST", path, params), getHeaders(ctx), params, null, handler);
	}

	/** 取消该 Context 发起的所有请求 */
	public static void newCancelRequest(Context ctx) {
		// true lets requests that are already running be interrupted, not just removed from the
		// queue.
		client.cancelRequests(ctx, true);
	}

	/** 接口地址（HttpUtil.getURL），并记下请求 */
	private static String getURL(Context ctx, String method, String path, Object body) {
		String url = HttpUtil.getURL(ctx, path);
		// A JSONObject body logs as its JSON text, and a null params logs as "null".
		Logger.d(TAG, method + " " + url + " " + body);
		return url;
	}

	private static HttpEntity toEntity(JSONObject body) {
		// body must not be null, because toString is called on it directly.
		StringEntity entity = new StringEntity(body.toString(), "UTF-8");
		entity.setContentType(JSON);
		return entity;
	}

	/** 请求头：sessionid、sn、经纬度、User-Agent */
	private static Header[] getHeaders(Context ctx) {
		ScreenLockLocation location = MyApplication.getInstance().getScreenLockLocation();
		return new Header[] {
				new BasicHeader("sessionid", SharedPreferencesUtil.readSessionid(ctx)),
				new BasicHeader("sn", StringUtil.Md5(DeviceUtil.getDevice() + DeviceUtil.getIMEI(ctx))),
				new BasicHeader("User-Agent", Constant.getUserAgent(ctx)),
				new BasicHeader("lng", String.valueOf(location.getLng())),//经度
				new BasicHeader("lat", String.valueOf(location.getLat())) };//纬度
	}

	/**
	 * 把应答转成 HttpRspObject，在主线程按 tag 发出
	 */
	private class TagHandler extends AsyncHttpResponseHandler {
		private final Context ctx;
		private final String tag;

		TagHandler(Context ctx, String tag) {
			// The main looper makes loopj call onSuccess and onFailure on the main thread, so
			// EventBus subscribers receive the reply there.
			super(Looper.getMainLooper());
			// Only the application context is kept, and it is used just for the connect_failure
			// text.
			this.ctx = ctx.getApplicationContext();
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// A 2xx reply without a "resid" field still gets status "-1" and the failure text.
			deliver(responseBody, "-1");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Logger.e(TAG, tag + " failed: " + statusCode + " " + error);
			// A reply body with "resid" wins even here; for example, a 401 with {"resid":3} gives
			// status "3", and a 500 with an HTML page gives "500".
			deliver(responseBody, statusCode > 0 ? String.valueOf(statusCode) : "-1");
		}

		/** 服务器按 resid 作答时用它；否则为 failStatus 和"连接失败" */
		private void deliver(byte[] responseBody, String failStatus) {
			// An empty or missing body becomes "", which the converter rejects, so it falls to the
			// failure branch.
			String body = responseBody == null ? "" : new String(responseBody, Charset.forName(getCharset()));
			Logger.d(TAG, tag + " <- " + body);
			Map<String, Object> map = converter.convertStringToMap(body);
			HttpRspObject rsp;
			if (map != null && map.get("resid") != null) {
				Object msg = map.get("resmsg");
				// The converter keeps whole numbers as Integer or Long, so a resid of 0 becomes
				// "0", not "0.0"; a missing resmsg becomes "".
				rsp = new HttpRspObject(String.valueOf(map.get("resid")), msg == null ? "" : msg.toString(), body, map);
			} else {
				// map is still passed on, so a JSON reply without "resid" keeps its parsed form in
				// rspObj.
				rsp = new HttpRspObject(failStatus, ctx.getString(R.string.connect_failure), body, map);
			}
			EventBus.getDefault().post(rsp, tag);
		}
	}

	/**
	 * loopj 的客户端，补上带请求头和请求体的 DELETE
	 */
	private static class QdbHttpClient extends AsyncHttpClient {
		RequestHandle delete(Context ctx, String url, Header[] headers, HttpEntity entity, String contentType,
				ResponseHandlerInterface handler) {
			HttpDelete request = new HttpDelete(url);
			request.setHeaders(headers);
			request.setEntity(entity);
			// This builds the DELETE request itself so the headers and entity travel with it, then
			// sends it through the overridden sendRequest below.
			return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, contentType, handler, ctx);
		}

		/** HttpClient keeps the request's connection in its context, so requests running at once must not share one */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface handler, Context ctx) {
			// A BasicHttpContext built on the shared context reads the shared attributes but keeps
			// its own writes, so requests running at once do not overwrite each other's connection
			// state.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, handler, ctx);
		}
	}
}
