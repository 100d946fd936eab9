/*
 * Collects a new customer's name, address, phone, contact, type and note, then submits them to the
 * server as one JSON post. A tap on the confirm button checks that the name and address are filled
 * in, then either posts at once or first uploads the queued photos one at a time. Each successful
 * uploadLogo call stores the returned image URL in imagUrlList and starts the next upload; once no
 * path is left, doNewCustomer sends the form with those URLs. onRspNewCustomer receives the post's
 * reply by its event tag. photoDataListCache keeps a copy of the queue so that a cancelled upload
 * run can start over with every photo.
 */
package com.zalrador.customer;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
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
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NewCustomerActivity extends BasePhotoActivity implements View.OnClickListener{
	String TAG = "NewCustomerActivity";
	
	private EditText etFragmentContact,etFragmentName,etFragmentAddre,etFragmentTel;
	private EditText etFragmentText;
	
	private Button btnSure;
	private TextView maxNumTvFragment;//提示最多输入多少字
	private GridView gdFragment;//相册


	/**spinner**/
	private TextView type_et;
	private ImageView role_sp;
	/**
	 * Recreated on each showWindow call and set to null once an option is picked.
	 */
	private PopupWindow popupWindow;
	private MyspinnerAdapter adapter;
	private ListView listView;
	private LinearLayout layout;
	/**
	 * Type options shown in the popup; findViews replaces this with the intent's "typelist" extra,
	 * which may be null.
	 */
	private List<String> list=new ArrayList<String>();

	/**
	 * Upload queue: uploadLogo takes paths from its head with poll, and a failed path is pushed
	 * back onto the head.
	 */
	private LinkedList<String> photoDataList;
	/**
	 * Separate copy of the queue taken when a submit starts, used to refill the queue after a
	 * cancel.
	 */
	private LinkedList<String> photoDataListCache;

	/**
	 * Image URLs returned by the upload endpoint, in upload order; doNewCustomer sends them as
	 * picurl.
	 */
	private List<String> imagUrlList=new ArrayList<String>();
	/**
	 * Set once the user cancels an upload; from then on, taps reuse the refilled queue instead of
	 * reading the list from MyApplication again.
	 */
	private boolean isCancel =false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_customer);
		findViews();
	}
	
	public void findViews() {
		etFragmentName = (EditText) findViewById(R.id.et_fragment_name);
		etFragmentAddre = (EditText) findViewById(R.id.et_fragment_addre);		
		etFragmentContact = (EditText) findViewById(R.id.et_fragment_contact);
		etFragmentTel = (EditText) findViewById(R.id.et_fragment_tel);
		
		etFragmentText = (EditText) findViewById(R.id.et_fragment_text);
		btnSure = (Button) findViewById(R.id.btn_sure);

		maxNumTvFragment = (TextView) findViewById(R.id.max_num_tv_fragment);
		gdFragment = (GridView) findViewById(R.id.gd_fragment);
		
		btnSure.setOnClickListener(this);
		etFragmentText.addTextChangedListener(new EditTextWatcher());
		// The address field starts with the address held by MyApplication, and doNewCustomer also
		// sends that stored value as area.
		etFragmentAddre.setText(MyApplication.getInstance().m_address);

		/**spinner**/
		type_et=(TextView) findViewById(R.id.type_et);
		role_sp=(ImageView) findViewById(R.id.role_sp);
		type_et.setOnClickListener(this);
		role_sp.setOnClickListener(this);

		initGridView(gdFragment, 0);
		
		// Null when the extra is absent; showWindow then shows a toast instead of the popup.
		list =(List<String>) getIntent().getSerializableExtra("typelist");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		// The type text and the arrow icon both open the same type popup.
		if(v == type_et){
			showWindow(role_sp,type_et);
		}else if(v == role_sp){
			showWindow(role_sp,type_et);
		}else if (v == btnSure) {
			if (StringUtil.isBlank(String.valueOf(etFragmentName.getText().toString().trim()))) {
				ToastUtil.showMessage(context, "请填写客户名称");
				return;
			}
			if (StringUtil.isBlank(String.valueOf(etFragmentAddre.getText().toString().trim()))) {
				ToastUtil.showMessage(context, "请填写地址");
				return;
			}

			// The cache is a separate list, so polling photoDataList during the uploads leaves it
			// whole.
			if(!isCancel){
				photoDataList=MyApplication.getInstance().getPhotoDataList();
				photoDataListCache=getPicList(MyApplication.getInstance().getPhotoDataList());
			}
			
			// Without photos the form is posted at once with an empty picurl array; otherwise the
			// upload chain posts it after the last photo.
			if(photoDataList.size()==0){
				DialogLoading.getInstance().showLoading(this);
				doNewCustomer();
			}else{
				doUploadPic();
			}
		}
	}
	
	@Subscriber(tag = "/customer/publish")
	private void onRspNewCustomer(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret+"  Msg:"+Msg);
			// A status of 0 means success: the message is shown and doDestroy runs, while any
			// other number only shows the message. A non-numeric status makes parseInt throw.
			if (Integer.parseInt(Ret) == 0) {
				ToastUtil.showMessage(this, Msg);
				doDestroy();
			} else {
				ToastUtil.showMessage(this, Msg);
			}
		
	}

	/**
	 * 回退
	 * @param v
	 */
	public void back(View v){
		doDestroy();
		finish();
	}
	/**
	 * 类型选择弹窗
	 * @param v 
	 * @param et 
	 */
	public void showWindow(View v, final TextView et) {
		// A missing or empty type list shows a toast and opens no popup.
		if (list == null || list.size() == 0) {
			ToastUtil.showMessage(context, "没有选择项");
			return;
		}
		
		adapter = new MyspinnerAdapter(this, list);
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(400);
		// The width is a fixed 400; with up to six options the height wraps the list, and above
		// six it is two fifths of ScreenUtil.getHeight, e.g. 768 for 1920, with the list
		// scrolling.
		if(list.size()<=6){
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		}else{
			popupWindow.setHeight(ScreenUtil.getHeight(context)*2/5);
		}
		
		// A background drawable together with outside-touchable and focusable lets a tap outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked option goes into the type field, which doNewCustomer sends as atype.
				String txt=list.get(position);
				et.setText(txt);
				popupWindow.dismiss();
                popupWindow = null;
			}
		});
	}

	// 走接口
	private void doNewCustomer()
	{
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			
			// Every text field is trimmed, and empty optional fields are sent as empty strings.
			jObj.put("name", etFragmentName.getText().toString().trim());
			jObj.put("address", etFragmentAddre.getText().toString().trim());
			jObj.put("mobileno", etFragmentTel.getText().toString().trim());
			jObj.put("leader", etFragmentContact.getText().toString().trim());
			jObj.put("atype", type_et.getText().toString().trim());
			jObj.put("content", etFragmentText.getText().toString().trim());
			// The coordinates come from MyApplication's screen-lock location, not from the entered
			// address.
			jObj.put("lng", MyApplication.getInstance().getScreenLockLocation().getLng());
			jObj.put("lat", MyApplication.getInstance().getScreenLockLocation().getLat());
			jObj.put("area", MyApplication.getInstance().m_address);
			if(imagUrlList.size()>0){
				for(int i =0;i<imagUrlList.size();i++){
					jArray.put(imagUrlList.get(i).toString());
				}
			}
			// picurl is always present, as an empty array when no photo was uploaded.
			jObj.put("picurl", jArray);

			// The last argument is the tag under which the reply reaches onRspNewCustomer.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/customer/", jObj, "/customer/publish");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}




	public class EditTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows how many of the 300 characters remain: 120 typed gives "180". Past 300 the
			// label keeps its last value.
			int length = s.length();
			if (length <= 300) {
				maxNumTvFragment.setText((300 - length) + "");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}




	/**
	 * 走图片上传
	 */
	private void doUploadPic() {
		// Starts the chain with the head of the queue; a blank head starts no upload and no post.
		if(photoDataList!=null&&photoDataList.size()>0){
			String data=null;
			data=photoDataList.poll();
			if(!StringUtil.isBlank(data)){
				uploadLogo(data);
			}
		}
	}
	/**
	 * 拷贝留份
	 */
	private  LinkedList<String> getPicList(LinkedList<String> oldList){
		// Returns a new list holding the same path strings, so polling or clearing one list leaves
		// the other unchanged.
		LinkedList<String> newphotoDataList=new LinkedList<String>();
		for (int i=0;i<oldList.size();i++){
			newphotoDataList.add(oldList.get(i).toString());
		}
		return newphotoDataList;
	}


	/**
	 * 上传图片
	 */
	public void  uploadLogo(final String path) {
		// Uploads one photo file and, on success, calls itself with the next queued path, so
		// uploads run strictly one after another.
		try {
			DialogLoading.getInstance().showLoading(context,"0%",true);
			// Cancelling the dialog drops the collected URLs, cancels pending requests for this
			// context and refills the queue from the cache, so the next tap uploads every photo
			// again.
			DialogLoading.getInstance().setTextCallback(new DialogLoading.CancelCallback() {
				@Override
				public void onListen(boolean flag) {
					if (flag){
						isCancel =true;
						imagUrlList.clear();
						HttpUtilQdbEx.newCancelRequest(context);
						photoDataList.clear();
						photoDataList=getPicList(photoDataListCache);
					}
				}
			});
			RequestParams params=new RequestParams();
			File file=new File(path);
			// The file is sent as a multipart part named "file"; the repeatable entity can be
			// written more than once.
			params.put("file", file,"application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context,"/upload/", params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
					if (response != null) {
						// A resid of "0" means the upload worked. When no non-blank path is left,
						// the form is posted with all the collected URLs.
						if(String.valueOf(response.get("resid")).equals("0")){
							imagUrlList.add(String.valueOf(response.get("imgurl")));
							String data=null;
							data=photoDataList.poll();
							if(!StringUtil.isBlank(data)){
								uploadLogo(data);
							}else{
								doNewCustomer();
							}
						}else {
							// A rejected upload shows the server's resmsg and puts the path back
							// at the head, keeping the URLs collected so far for the next tap.
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,String.valueOf(response.get("resmsg")));
							photoDataList.addFirst(path);
						}
					}else {
						// An empty parsed reply is treated like a connection failure.
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(context, R.string.connect_failure);
						photoDataList.addFirst(path);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
					// The failed path goes back to the head of the queue, so the next tap uploads
					// it again.
					photoDataList.addFirst(path);
				}

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Percentage of bytes sent, e.g. 512 of 2048 bytes gives 25, shown in the
					// loading dialog.
					int count = (int)((bytesWritten*1.0 / totalSize) * 100);
					DialogLoading.getInstance().getTipTextView().setText(new StringBuilder(String.valueOf(count)).append("%").toString());
					Log.i("上传 Progress>>>>>", "count----" + count+bytesWritten + " / " + totalSize);
				}
				@Override
				protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					// converter turns the raw reply into the map that onSuccess and onFailure
					// receive.
					return converter.convertStringToMap(rawJsonData);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// e.g. the photo file is gone: the dialog closes and the failure shows.
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, R.string.connect_failure);
		}
	}


}
