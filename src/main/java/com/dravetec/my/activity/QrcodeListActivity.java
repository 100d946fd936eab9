/*
 * Lists the user's meetings with their QR codes. Every onResume shows a loading dialog and fetches
 * the list again, so it refreshes whenever the screen returns to the front. The request is tagged
 * so its reply reaches updateProjectList, which rebuilds the shared mData list and switches
 * between the list and an empty-state view. The EventBus registration made in onCreate is removed
 * in onDestroy.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalrador.adapter.QrcodeListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.MyMeeting;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Desc:我的二维码
 */

public class QrcodeListActivity extends BaseActivity{
	
	private PullToRefreshListView mPullListView;
	private ListView listView;
	/**
	 * Same list instance handed to the adapter in initAdapter and refilled in place on every
	 * reply.
	 */
	private ArrayList<MyMeeting> mData = new ArrayList<MyMeeting>();
	private QrcodeListAdapter mAdapter;
	private LinearLayout not_data_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qrcode_list);
		// Registered before any request is sent, so a reply tagged "/meeting/mymeeting/list" finds
		// this subscriber.
		EventBus.getDefault().register(this);
		initViews();
		// Must run after initViews, because it attaches the adapter to the listView that initViews
		// looks up.
		initAdapter();
		addListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		initGetData();
	}
	
	private void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_qrcode);
		// Pull-to-refresh is turned off; refreshing happens only through onResume.
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullListView.getRefreshableView();
		not_data_ll=(LinearLayout)findViewById(R.id.not_data_ll);
	}
	
	public void addListener(){
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	private void initAdapter() {
		// The null guard keeps a single adapter even if this is called again.
		if (mAdapter == null) {
			mAdapter = new QrcodeListAdapter(this,mData);
			listView.setAdapter(mAdapter);
		}
	}
	/**
	 * Desc:我的二维码列表
	 */
	protected void getData() {

		// With no network, the loading dialog opened in initGetData is closed here because no
		// reply will arrive to close it.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
		} else {
			RequestParams params = new RequestParams();
			HttpUtilQdbEx.getInstance().newGetHttpReq(
					this,"/meeting/mymeeting/" , params,"/meeting/mymeeting/list");
		}

	}
	
	/**
	 * 我的会议
	 */
	@Subscriber(tag = "/meeting/mymeeting/list")
	private void updateProjectList(HttpRspObject rspObj) {

		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "MeetingList status:" + status + "   msg:" + rspObj.getErrMsg());
		// Status is compared as a string, so only exactly "0" counts as success; otherwise only
		// the server message is shown and the current list is left as is.
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
			JSONArray josnArray = new JSONArray();
			JSONObject jsonObject = new JSONObject(response);
			josnArray = jsonObject.getJSONArray("data");
			// Cleared before parsing so a repeated fetch replaces the items instead of appending
			// to them.
			mData.clear();
			if (josnArray.size()>0) {
				for (int i = 0; i < josnArray.size(); i++) {
					MyMeeting myMeeting = new MyMeeting();
					JSONObject jObj = josnArray.getJSONObject(i);
					int id = jObj.getInteger("id");
					String datestart = jObj.getString("datestart");
					String dateend = jObj.getString("dateend");
					String meetingID = jObj.getString("meetingID");
					String meetingname = jObj.getString("meetingname");
					String qrcode = jObj.getString("qrcode");
					String address = jObj.getString("address");
					myMeeting.setDateend(dateend);
					myMeeting.setDatestart(datestart);
					// The id arrives as a JSON integer and is stored as text, e.g. 42 becomes
					// "42".
					myMeeting.setId(id + "");
					myMeeting.setMeetingId(meetingID);
					myMeeting.setMeetingname(meetingname);
					myMeeting.setQrcode(qrcode);
					myMeeting.setAddress(address);
					mData.add(myMeeting);
				}
				mAdapter.setItems(mData);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			// An empty "data" array skips the adapter update, but the list is hidden here and the
			// empty-state view shown instead.
			if (mData.size() == 0) {
				not_data_ll.setVisibility(View.VISIBLE);
				mPullListView.setVisibility(View.GONE);
			}else{
				not_data_ll.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	
	private void initGetData() {
		// Shows the dialog before fetching; it is closed either by the no-network branch or by the
		// reply handler.
		DialogLoading.getInstance().showLoading(QrcodeListActivity.this);
		getData();
	}
	
	@Override
	protected void onDestroy() {
		//取消注册EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	public void back(View view) {
		finish();
	}
}
