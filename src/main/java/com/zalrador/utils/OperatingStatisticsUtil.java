/*
 * Records page-start, page-end and custom events as JSON strings in a shared in-memory queue, and
 * one background thread drains that queue into a cache file, appending each entry followed by a
 * comma. When the file reaches the size limit it is deleted and reopened empty. upload() turns the
 * file into a JSON array, posts it under "data", and on success deletes the file and calls init
 * again. The consumer thread is only started by init, so queued events reach the file only after
 * init has run.
 */
package com.zalrador.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zalrador.http.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatingStatisticsUtil implements Runnable {

	private static OperatingStatisticsUtil oStatisticsUtil ;
	private String TAG = "OperatingStatisticsUtil" ;
	public static File file=null;
	public static RandomAccessFile fWriter = null;
	public static Context mContext=null;
	/**
	 * 50 * 1024 = 51,200 bytes, checked after each append.
	 */
	private static int MAX_LOG_SIZE = 50 * 1024;
	/**
	 * Shared by the event methods and the consumer thread; every access synchronizes on the list
	 * itself.
	 */
	private static final LinkedList<String> msgs = new LinkedList<String>();
	/**
	 * The consumer loop runs while this is true, and run() sets it back to true on exit.
	 */
	private static volatile boolean endLog = true;
	private static Thread consumer;
	@SuppressLint("SimpleDateFormat")
	private static DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static OperatingStatisticsUtil getInstance(){
		if (oStatisticsUtil == null) {
			oStatisticsUtil = new OperatingStatisticsUtil();
		}
		return oStatisticsUtil ;
	}
	
	public synchronized void init(Context context){
		mContext=context;
		try {
			String newLog = null;
			newLog = FileUtil.getLogCachePath(context) + File.separator
					+ "filecache";
		
			file = new File(newLog);
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
		
			boolean bExist = false;
			if (file.exists())
				bExist = true;

			// Closes the earlier handle before reopening, so a re-init after the file was deleted
			// does not keep the old descriptor open.
			if (fWriter != null) {
				fWriter.close();
			}
			// Mode "rws" writes content and metadata through to storage on every write.
			fWriter = new RandomAccessFile(file, "rws");
			// An existing file is appended to by seeking to its end; a new file starts at offset
			// 0.
			if (bExist) {
				fWriter.seek(file.length());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// One consumer for the queue: re-init (after an upload, or when the file is restarted) keeps it.
		if (consumer == null || !consumer.isAlive()) {
			consumer = new Thread(oStatisticsUtil);
			consumer.start();
		}
	}

	@Override
	public void run() {
		while (endLog) {
			String data;
			synchronized (msgs) {
				data = msgs.poll();
			}
			// An empty queue makes poll return null, so the thread sleeps 200 ms instead of
			// spinning.
			if (data == null) {
				try {
					Thread.sleep(200);
				} catch (Exception e) {

				}
				continue;
			}
			try {
				appendLog(file,data);
			} catch (Exception e) {
			}
		}
		endLog = true;
	}

	/**
	 * Writes the entry plus a trailing comma; if the file is missing it only re-inits, so that
	 * entry is not written.
	 */
	private void appendLog(File file,String content) {
		try {
			if (file != null && file.exists()) {
				StringBuffer sb = new StringBuffer();
				sb.append(content);
				sb.append(",");
				byte[] data = sb.toString().getBytes();
				fWriter.write(data);
			} else {
				init(mContext);
			}
		} catch (Exception e) {
			Log.e("MyLog", "log output exception,maybe the log file is not exists");
		} finally {
			// For example, once the file holds 51,200 bytes or more it is deleted and reopened,
			// discarding entries not yet uploaded.
			if (file != null && file.length() >= MAX_LOG_SIZE) {
				if (file.exists()) {
					file.delete();
				}
				init(mContext);
			}
		}
	}
	
	/**
	 * Returns null when FileUtil.isValidAttach rejects the path or parsing fails.
	 */
	private JSONArray readFileData(){
		JSONArray itemArray = null;
		if (FileUtil.isValidAttach(file.getAbsolutePath(),false)) {
			try (FileInputStream fin = new FileInputStream(file))
			{
			    // The byte count from available() serves as the file length for a single read.
			    int length = fin.available();
			    byte [] buffer = new byte[length];
			    fin.read(buffer);
			    String res = EncodingUtils.getString(buffer, "UTF-8");
			    Logger.d(TAG, "["+res.substring(0, res.length()-1)+"]");
			    // The trailing comma is dropped and brackets are added, so content {a},{b},
			    // becomes [{a},{b}]; an empty file makes substring throw and takes the catch path.
			    itemArray = new JSONArray("["+res.substring(0, res.length()-1)+"]");
			} catch(Exception e) {
				Logger.e(TAG, e.getMessage().toString());
			    e.printStackTrace();
			    // Unparseable content is deleted so later uploads do not fail on it again.
			    if (file.exists()) {
					file.delete();
				}
			    init(mContext);
			    itemArray = null;
			}
		}
		
		return itemArray ;
	}
	
	/**
	 * Nothing is sent when readFileData returns null; a failed request leaves the file in place
	 * for a later call.
	 */
	public void upload(){
        JSONObject jcon = new JSONObject();
        JSONArray itemArray = readFileData() ;
        if (null != itemArray) {
	        try {
				jcon.put("data", itemArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        HttpUtil.postUploadAdress(mContext, "/button_log/", jcon, new BaseJsonHttpResponseHandler<Map<String,Object>>(){
				@Override
				protected Map<String,Object> parseResponse(String response, boolean isFailure)
						throws Throwable {
					return null;
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						String response, Map<String,Object> erroResponse) {
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response,
						Map<String,Object> responseObject) {
					// Deleting after success keeps the same entries from being sent twice.
					if (file.exists()) {
						file.delete();
					}
					Logger.d(TAG, "delete file");
				    init(mContext);
				}
	        });
		}
	}
	
	/**
	 * 记录页面开始事件（type 0）
	 * @param event_id 事件标识
	 */
	public static void onPageStart(String event_id) {
		synchronized (msgs){
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("type", "0");
				// The shared SimpleDateFormat is only used inside the lock on msgs, so its calls
				// never overlap.
				jObject.put("time", formatter.format(new Date()));
				jObject.put("event_id", event_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgs.add(jObject.toString());
		}
	}
	
	/**
	 * 记录页面结束事件（type 1）
	 * @param event_id 事件标识
	 */
	public static void onPageEnd(String event_id) {
		synchronized (msgs){
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("type", "1");
				jObject.put("time", formatter.format(new Date()));
				jObject.put("event_id", event_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgs.add(jObject.toString());
		}
	}
	
	/**
     * 记录一个自定义事件（type 2）
     * @param event_id 事件标识
     */
	public static void onEvent(String event_id) {
		synchronized (msgs){
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("type", "2");
				jObject.put("time", formatter.format(new Date()));
				jObject.put("event_id", event_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			msgs.add(jObject.toString());
		}
	}
	
}
