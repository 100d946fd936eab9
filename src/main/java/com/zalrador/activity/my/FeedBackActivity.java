/*
 * Collects a feedback text and optional photos, uploads the photos one at a time to "/upload/",
 * and then posts the text with the returned image URLs to "/feedback/". A submit click either
 * posts at once (no photos) or starts the upload chain in doUploadPic. Each successful upload in
 * uploadLogo polls the next path from photoDataList and calls itself again, and the last one calls
 * doFeedBack. photoDataListCache keeps a full copy of the queue so a cancelled upload can restore
 * it, and isCancel decides whether the next submit reloads the queue from the application. The
 * server's feedback reply comes back through EventBus to updateServerInfo.
 */
package com.zalrador.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FeedBackActivity extends BasePhotoActivity {
	private Button button_setting_submit;
	private EditText et_sc;
	private GridView gdSignDialog;
	// 存放选择上传的photo
	private LinkedList<String> photoDataList;
	// 缓存照片
	private LinkedList<String> photoDataListCache;
	/**
	 * Image URLs returned by "/upload/", in upload order, which doFeedBack sends as "picurl". The
	 * only clear() in this class is in the cancel callback.
	 */
	private List<String> imagUrlList = new ArrayList<String>();

	/**
	 * Set to true by the upload dialog's cancel callback and not reset in this class. While true,
	 * submit keeps the queue restored from the cache instead of loading it again from the
	 * application.
	 */
	private boolean isCancel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Registration lets updateServerInfo receive replies tagged "/feedback/". onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
		button_setting_submit = (Button) findViewById(R.id.button_setting_submit);
		et_sc = (EditText) findViewById(R.id.editview_feedback);
		gdSignDialog = (GridView) findViewById(R.id.gd_signdialog);
		initGridView(gdSignDialog,1);
		button_setting_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(StringUtil.isBlank(et_sc.getText().toString().trim())){
					myToast("请先输入反馈内容");
					return;
				}
				// Take the cache copy before anything is polled, so a cancel can rebuild the
				// complete photo list.
				if(!isCancel){
					photoDataList = MyApplication.getInstance().getPhotoDataList();
					photoDataListCache = getPicList(MyApplication.getInstance().getPhotoDataList());
				}
				// With no photos a spinner is shown and the text is posted directly. With photos,
				// uploadLogo shows its own progress dialog and calls doFeedBack after the last
				// upload.
				if(photoDataList.size()==0){
					 DialogLoading.getInstance().showLoading(FeedBackActivity.this);
					 doFeedBack();
				}else{
				   doUploadPic();	
				}
			}
		});
	}
	/**
	 * The tag matches the one passed in doFeedBack. Status "0" shows the message and calls
	 * doDestroy, and any other status only shows the message.
	 */
	@Subscriber(tag = "/feedback/")
	private void updateServerInfo(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		if(rspObj.getStatus().equals("0")){
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			doDestroy();
		}else{
			ToastUtil.showMessage(this, rspObj.getErrMsg());	
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void back(View view) {
		doDestroy();
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	
	}

	/**
	 * 反馈
	 */
	private void doFeedBack() {
		// For the text "slow" and two uploads the body is {"remark":"slow","picurl":[url1,url2]}.
		// With no uploads, "picurl" is an empty array.
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			jObj.put("remark", et_sc.getText().toString().trim());
			if (imagUrlList.size() > 0) {
				for (int i = 0; i < imagUrlList.size(); i++) {
					jArray.put(imagUrlList.get(i).toString());
				}
			}
			jObj.put("picurl", jArray);
			// The last argument is the EventBus tag that routes the reply to updateServerInfo.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/feedback/",
					jObj, "/feedback/");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**************************************** 上传图片 *******************************************/
	/**
	 * 上传数据
	 */
	private void doUploadPic(){
		// Starts the chain with the head of the queue. If that path is blank, no request is sent
		// and no dialog is shown.
		if (photoDataList!=null&&photoDataList.size() > 0) {
			String data = photoDataList.poll();
			if (!StringUtil.isBlank(data)) {
				uploadLogo(data);
			}
		}
	}
	//拷贝照片列表
	private LinkedList<String> getPicList(LinkedList<String> oldList){
		LinkedList<String>  newphotoDataList=new LinkedList<String>();
		for (int i = 0; i < oldList.size(); i++) {
			newphotoDataList.add(oldList.get(i).toString());
		}
		return newphotoDataList;
	}

	/**
	 * Uploads one file. For N queued photos the result is N sequential uploads followed by one
	 * feedback post, because each success triggers the next step.
	 */
	public void uploadLogo(final String path) {
		try {
			// The dialog text starts at "0%" and onProgress rewrites it as bytes are sent.
			DialogLoading.getInstance().showLoading(context, "0%", true);
			//点击对话框"取消"按钮时候的回调,可在这里取消本次上传请求
			DialogLoading.getInstance().setTextCallback(new DialogLoading.CancelCallback() {
				@Override
				public void onListen(boolean flag) {
					// Cancelling drops the URLs gathered so far, cancels requests for this
					// context, and rebuilds the queue from the cache. The next submit therefore
					// uploads every photo again.
					if(flag){//取消上传请求,清集合
						isCancel=true;
						imagUrlList.clear();
						HttpUtilQdbEx.newCancelRequest(context);
						photoDataList.clear();
						photoDataList = getPicList(photoDataListCache);
					}
				}
			});
			// 创建表单参数
			RequestParams params = new RequestParams();
			File file = new File(path);
			// The server receives the file as the multipart part named "file".
			params.put("file", file, "application/octet-stream");
			// A repeatable entity can be sent again if the client retries the request.
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context, "/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
						@Override
						public void onProgress(long bytesWritten,
								long totalSize) {
							super.onProgress(bytesWritten, totalSize);
							// Example: 512 of 2048 bytes gives 0.25 * 100, which is shown as
							// "25%".
							int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
							DialogLoading.getInstance().getTipTextView()
									.setText(count + "%");
							Log.i("上传 Progress>>>>>", "count----" + count
									+ bytesWritten + " / " + totalSize);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> response) {
							// On failure the photo goes back to the head of the queue, so the next
							// submit uploads it again.
							DialogLoading.getInstance().dimissLoading();
							photoDataList.addFirst(path);
							ToastUtil.showMessage(context,R.string.connect_failure);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							if (response != null) {
								// "resid" equal to "0" is treated as success and its "imgurl" is
								// stored. An exhausted queue or a blank next path ends the chain
								// and sends the feedback.
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									imagUrlList.add(String.valueOf(response
											.get("imgurl")));
									String data = photoDataList.poll();
									if (!StringUtil.isBlank(data)) {
										uploadLogo(data);
									} else {
										doFeedBack();
									}
								}else{
									// A non-zero "resid" stops the chain, puts this photo back at
									// the head of the queue, and shows the server's "resmsg".
									DialogLoading.getInstance().dimissLoading();
									photoDataList.addFirst(path);
									ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));	
								}
							}else{
								// With no parsed body the step counts as a connection failure and
								// the path is queued again.
								DialogLoading.getInstance().dimissLoading();
								photoDataList.addFirst(path);
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while building or sending the request closes the dialog and shows the
			// connection error.
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context,R.string.connect_failure);
		}
	}
}
