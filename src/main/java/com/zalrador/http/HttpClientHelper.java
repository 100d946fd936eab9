/*
 * Sends request bodies with the HTTP DELETE method and returns the response text, using two
 * independent client stacks. queryStringForDelete builds a request via getHttpDelete, adds
 * parameters, headers and a JSON entity, then runs it through getHttpResponse. getHttpResponse
 * opens a fresh DefaultHttpClient for each call, so calls share no connection state. queryForPost
 * uses the same verb over HttpURLConnection and writes a plain string body instead of JSON.
 */
package com.zalrador.http;

import android.content.Context;

import com.loopj.android.http.HttpDelete;
import com.zalrador.MyApplication;
import com.zalrador.comm.Constant;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.lorreno.utils.DeviceUtil;

/**
 * 类名 public class HttpClientHelper 
 * 描述 java 网络请求类  提供多个接口 请求字符串数据 
 */
public class HttpClientHelper {
	
	/**
	 * HTTP+DELETE方式请求下载文本
	 */
	public static String queryStringForDelete(String url, Context context, JSONObject req) {
		// Stays null when the server answers with any status other than 200. Callers therefore see
		// three outcomes: the body, null, or the "-404" marker set on transport errors.
		String re = null;
 
		//2.创建HttpDelete对象
		HttpDelete httpDelete = getHttpDelete(url);
		// Every step in this block is best effort. If one throws, for example because the
		// screen-lock location is null when reading lng/lat, the later headers, the params and the
		// entity are skipped, yet the request below is still sent.
		try {
			//3.创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParameters = new BasicHttpParams();
			//设置连接超时和 Socket 超时
			httpParameters.setParameter("http.useragent", Constant.getUserAgent(context));
			httpParameters.setParameter("http.protocol.content-charset", "UTF-8");
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			//3.1组合数据
			StringEntity entity = new StringEntity(req.toString(), "utf-8");
			entity.setContentEncoding("utf-8");
			entity.setContentType("application/json");
			
			
			//4.设置需要的请求头值（这一部分同样不是必须的）
			httpDelete.addHeader("sessionid", SharedPreferencesUtil.readSessionid(context));
			// Device signature: DeviceUtil.getDevice() concatenated with the IMEI, passed through
			// StringUtil.Md5.
			httpDelete.addHeader("sn", StringUtil.Md5(DeviceUtil.getDevice() + DeviceUtil.getIMEI(context)));
			httpDelete.addHeader("lng", String.valueOf(MyApplication.getInstance().getScreenLockLocation().getLng()));//经度
			httpDelete.addHeader("lat", String.valueOf(MyApplication.getInstance().getScreenLockLocation().getLat()));//纬度
			//5.将参数添加进delete请求
			httpDelete.setParams(httpParameters);
			httpDelete.setEntity(entity);//将参数设置进请求
		} catch (Exception e) {
			// 设置参数失败时仍然发送请求
		}
		try {
			//6.发送请求
			HttpResponse response = getHttpResponse(httpDelete);
			//判断返回值
			if (response.getStatusLine().getStatusCode() == 200) {
				re = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// Protocol and I/O failures both collapse into the same "-404" string, so the result
			// must be checked for it before being parsed as JSON.
			re = "-404";
		} catch (IOException e) {
			e.printStackTrace();
			re = "-404";
		}
		return re;
	}
	
	/**
	 * 初始化HttpDelete对象
	 */
	public static HttpDelete getHttpDelete(String url) {
		
		return new HttpDelete(url);
	}
	
	/**
	 * 获得HTTPResponse对象
	 */
	public static HttpResponse getHttpResponse(HttpDelete httpDelete) throws ClientProtocolException, IOException {
		return new DefaultHttpClient().execute(httpDelete);
	}
	
	/**
	 * HTTP+DELETE方式写入参数并请求下载文本
	 */
	public static String queryForPost(String url, String param, Context context) {//构造好字符串和URL地址，进行请求获得返回文本
		String outStr = "";
		try {
			URL httpurl = new URL(url);
			HttpURLConnection cconn = (HttpURLConnection) httpurl.openConnection();
			cconn.setDoOutput(true);
			// The verb is DELETE, and doOutput is enabled so that param can be written as the
			// request body.
			cconn.setRequestMethod("DELETE");
			cconn.setConnectTimeout(30000);
		    cconn.setRequestProperty("user-agent", Constant.getUserAgent(context));
			cconn.setReadTimeout(30000);
			OutputStreamWriter out = new OutputStreamWriter(
					cconn.getOutputStream(), "UTF-8");
			out.write(param);
			out.flush();
			out.close();
			// Lines are decoded with the platform default charset and joined without separators,
			// so a multi-line reply comes back as a single line. On any exception, the text read
			// so far, or "", is returned.
			InputStream in = cconn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String strLine = "";
			while ((strLine = reader.readLine()) != null) {
				outStr += strLine;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return outStr;
	}
}
