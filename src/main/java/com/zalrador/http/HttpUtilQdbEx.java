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
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

import java.net.URI;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.lorreno.utils.DeviceUtil;
import org.simple.eventbus.EventBus;

/**
 * 接口请求类：地址为 Constant.getUrl() + path。
 * The instance methods (newGetHttpReq, newPostHttpReq, newPutHttpReq, newDelHttpReq) post an
 * HttpRspObject on EventBus under the caller's tag, on the main thread. The static methods hand
 * the reply to the caller's loopj handler. The session travels in headers (sessionid, sn, lng, lat,
 * User-Agent) as in HttpClientHelper; JSON bodies carry none of it.
 */
public class HttpUtilQdbEx {
	private static final String TAG = "HttpUtilQdbEx";
	private static final String JSON = "application/json";
	private static final QdbHttpClient client = new QdbHttpClient();
	private static HttpUtilQdbEx instance;
	private final MessageConverter converter = new JsonMessageConverter();

	static {
		client.setTimeout(20000);
		client.setConnectTimeout(20000);
		client.setResponseTimeout(20000);
	}

	public static synchronized HttpUtilQdbEx getInstance() {
		if (instance == null) {
			instance = new HttpUtilQdbEx();
		}
		return instance;
	}

	/** GET：参数写在 path 的查询串里，params 通常为空 */
	public void newGetHttpReq(Context ctx, String path, RequestParams params, String tag) {
		String url = getUrl(path);
		Logger.d(TAG, "GET " + url);
		client.get(ctx, url, getHeaders(ctx), params, new TagHandler(ctx, tag));
	}

	/** POST：JSON 请求体 */
	public void newPostHttpReq(Context ctx, String path, JSONObject body, String tag) {
		String url = getUrl(path);
		Logger.d(TAG, "POST " + url + " " + body);
		client.post(ctx, url, getHeaders(ctx), toEntity(body), JSON, new TagHandler(ctx, tag));
	}

	/** PUT：JSON 请求体 */
	public void newPutHttpReq(Context ctx, String path, JSONObject body, String tag) {
		String url = getUrl(path);
		Logger.d(TAG, "PUT " + url + " " + body);
		client.put(ctx, url, getHeaders(ctx), toEntity(body), JSON, new TagHandler(ctx, tag));
	}

	/** DELETE：JSON 请求体 */
	public void newDelHttpReq(Context ctx, String path, JSONObject body, String tag) {
		String url = getUrl(path);
		Logger.d(TAG, "DELETE " + url + " " + body);
		client.delete(ctx, url, getHeaders(ctx), toEntity(body), JSON, new TagHandler(ctx, tag));
	}

	public static void newPost(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		String url = getUrl(path);
		Logger.d(TAG, "POST " + url + " " + body);
		client.post(ctx, url, getHeaders(ctx), toEntity(body), JSON, handler);
	}

	public static void newPut(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		String url = getUrl(path);
		Logger.d(TAG, "PUT " + url + " " + body);
		client.put(ctx, url, getHeaders(ctx), toEntity(body), JSON, handler);
	}

	public static void newDel(Context ctx, String path, JSONObject body, AsyncHttpResponseHandler handler) {
		String url = getUrl(path);
		Logger.d(TAG, "DELETE " + url + " " + body);
		client.delete(ctx, url, getHeaders(ctx), toEntity(body), JSON, handler);
	}

	/** POST 表单（上传文件用 multipart） */
	public static void newPostParams(Context ctx, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		String url = getUrl(path);
		Logger.d(TAG, "POST " + url + " " + params);
		client.post(ctx, url, getHeaders(ctx), params, null, handler);
	}

	/** 取消该 Context 发起的所有请求 */
	public static void newCancelRequest(Context ctx) {
		client.cancelRequests(ctx, true);
	}

	/** 基地址与 path 之间只留一个"/" */
	private static String getUrl(String path) {
		if (path == null) {
			path = "";
		}
		return Constant.getUrl() + (path.startsWith("/") ? path : "/" + path);
	}

	private static HttpEntity toEntity(JSONObject body) {
		String text = body == null ? "{}" : body.toString();
		StringEntity entity = new StringEntity(text, "UTF-8");
		entity.setContentType(JSON);
		return entity;
	}

	/** 请求头：sessionid、sn、经纬度、User-Agent */
	private static Header[] getHeaders(Context ctx) {
		List<Header> headers = new ArrayList<Header>();
		if (ctx != null) {
			String sessionid = SharedPreferencesUtil.readSessionid(ctx);
			headers.add(new BasicHeader("sessionid", sessionid == null ? "" : sessionid));
			try {
				headers.add(new BasicHeader("sn", StringUtil.Md5(DeviceUtil.getDevice() + DeviceUtil.getIMEI(ctx))));
			} catch (Exception e) {
				Logger.e(TAG, "sn: " + e);
			}
			headers.add(new BasicHeader("User-Agent", Constant.getUserAgent(ctx)));
		}
		try {
			MyApplication app = MyApplication.getInstance();
			if (app != null) {
				headers.add(new BasicHeader("lng", String.valueOf(app.getScreenLockLocation().getLng())));//经度
				headers.add(new BasicHeader("lat", String.valueOf(app.getScreenLockLocation().getLat())));//纬度
			}
		} catch (Exception e) {
			Logger.e(TAG, "location: " + e);
		}
		return headers.toArray(new Header[headers.size()]);
	}

	/** resid 转成数字串；缺失或不是数字时为 "-1" */
	private static String toStatus(Object resid) {
		if (resid instanceof Number) {
			Number n = (Number) resid;
			return n.doubleValue() == n.longValue() ? String.valueOf(n.longValue()) : "-1";
		}
		if (resid != null) {
			String s = String.valueOf(resid).trim();
			if (s.matches("-?\\d+")) {
				return s;
			}
		}
		return "-1";
	}

	/**
	 * 把应答转成 HttpRspObject，在主线程按 tag 发出
	 */
	private class TagHandler extends AsyncHttpResponseHandler {
		private final Context ctx;
		private final String tag;

		TagHandler(Context ctx, String tag) {
			super(Looper.getMainLooper());
			this.ctx = ctx == null ? null : ctx.getApplicationContext();
			this.tag = tag;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String body = getText(responseBody);
			Map<String, Object> map = converter.convertStringToMap(body);
			HttpRspObject rsp;
			if (map == null) {
				rsp = new HttpRspObject("-1", failureText(), body, null);
			} else {
				rsp = new HttpRspObject(toStatus(map.get("resid")), map.get("resmsg") == null ? "" : String.valueOf(map.get("resmsg")), body, map);
			}
			Logger.d(TAG, tag + " <- " + body);
			EventBus.getDefault().post(rsp, tag);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			String body = getText(responseBody);
			Map<String, Object> map = converter.convertStringToMap(body);
			HttpRspObject rsp;
			if (map != null && map.get("resid") != null && !"0".equals(toStatus(map.get("resid")))) {
				// 服务器按错误码作答
				rsp = new HttpRspObject(toStatus(map.get("resid")), String.valueOf(map.get("resmsg")), body, map);
			} else {
				String status = statusCode > 0 ? String.valueOf(statusCode) : "-1";
				rsp = new HttpRspObject(status, failureText(), body, map);
			}
			Logger.e(TAG, tag + " failed: " + statusCode + " " + error);
			EventBus.getDefault().post(rsp, tag);
		}

		private String getText(byte[] bytes) {
			if (bytes == null) {
				return "";
			}
			try {
				return new String(bytes, getCharset());
			} catch (UnsupportedEncodingException e) {
				return new String(bytes);
			}
		}

		private String failureText() {
			return ctx == null ? "连接服务器失败" : ctx.getString(R.string.connect_failure);
		}
	}

	/**
	 * loopj 的客户端，补上带请求头和请求体的 DELETE
	 */
	private static class QdbHttpClient extends AsyncHttpClient {
		RequestHandle delete(Context ctx, String url, Header[] headers, HttpEntity entity, String contentType,
				ResponseHandlerInterface handler) {
			HttpDelete request = new HttpDelete(URI.create(url).normalize());
			if (headers != null) {
				request.setHeaders(headers);
			}
			if (entity != null) {
				request.setEntity(entity);
			}
			return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, contentType, handler, ctx);
		}
	}
}
