/*
 * Shows a paged list of sign points near the stored screen-lock location, with pull-down to reload
 * and pull-up to append more. getData sends a GET request, and the reply comes back over EventBus
 * on the "/signpoint/list" tag to updateSignPoiList. That method parses the reply into mData,
 * which the adapter was given by reference, and then advances pageindex. pageindex, pageSize and
 * totalSize together decide which rows are requested. onPause records how many rows were loaded,
 * and onResume or a successful delete asks for that many as one page from index zero. EventBus
 * registration in onCreate must precede any request, and onDestroy removes it.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;
import com.dravetec.bean.SignPoiItemEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignPoiListActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listview;
	private SignPoiListAdapter mAdapter;
	/**
	 * List handed to the adapter by reference; a response for page 0 clears it, and any later page
	 * appends to it.
	 */
	private ArrayList<SignPoiItemEntity> mData = new ArrayList<SignPoiItemEntity>();
	private LinearLayout not_data_ll;

	/**
	 * Zero-based page sent as "pages"; it is incremented after every status-0 list response, so 0
	 * means the next response replaces the list.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * Row count snapshot taken in onPause. Example: after two pages of 10, pageindex is 2, so
	 * totalSize becomes 20; onResume then sets pageSize to 20 and reloads page 0, bringing all 20
	 * rows back in one request.
	 */
	private int totalSize = 0;
	
	private ImageButton ib_add;

	/**
	 * Set before initAdapter runs, because the adapter receives it as its activity reference.
	 */
	SignPoiListActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signpoi_list);
		// Registered before any request is sent, so the list and delete responses have a
		// subscriber to reach.
		EventBus.getDefault().register(this);
		instance = SignPoiListActivity.this;

		initViews();
		addListener();
		initAdapter();
	}

	private void initViews() {
		ib_add = (ImageButton) findViewById(R.id.ib_add);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		// BOTH enables pull-down (reload) and pull-up (next page) on the same list.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
		not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
	}

	private void addListener() {
		ib_add.setOnClickListener(this);
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down drops any enlarged page size from onResume and starts again
						// with 10-row pages.
						pageindex = 0;
						pageSize = 10;
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> rsefreshView) {
						// The page requested is pageindex, which already points one past the last
						// page loaded.
						getData(mData.size(), true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		// onResume also runs after onCreate, so this is the first load as well as the reload on
		// return.
		getData(0, false);
	}

	public void initData() {
		pageindex = 0;
		getData(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With pageindex 0 nothing has loaded since the last reset, so the previous totalSize is
		// kept.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}
	}

	private void initAdapter() {
		if (mAdapter != null) {
			return;
		}
		mAdapter = new SignPoiListAdapter(SignPoiListActivity.this, mData,
				instance);
		listview.setAdapter(mAdapter);
	}

	public void getData(int index, boolean isRefresh) {
		// Offline: show a toast and stop the refresh indicator without sending a request.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
		} else {
			if (isRefresh)
				mPullListView.setRefreshing();
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// The query carries pageindex, pageSize and the current lat/lng; the last argument is
			// the EventBus tag the response is posted under.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this,
					"/signpoint/?pages=" + pageindex + "&limit=" + pageSize + "&lat="+MyApplication.getInstance().getScreenLockLocation().getLat()+"&lng="+MyApplication.getInstance().getScreenLockLocation().getLng(), params, "/signpoint/list");
		}
	}

	@Subscriber(tag = "/signpoint/list")
	private void updateSignPoiList(HttpRspObject rspObj) {

		DialogLoading.getInstance().dimissLoading();
		mPullListView.onRefreshComplete(false);
		// Only the first page replaces the rows; later pages append.
		if (pageindex == 0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateSignPoiList status:" + status + "   msg:"
				+ rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				JSONArray josnArray = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
			    josnArray = jsonb.getJSONArray("data");
			    int rightNew = 0;
			    // "right.new" is optional; when it is absent or 0 the add button is hidden.
			    if(jsonb.has("right.new")){
			    	rightNew = jsonb.getInt("right.new");
			    }
			    if (rightNew == 0){
			    	ib_add.setVisibility(View.GONE);
			    }else{
			    	ib_add.setVisibility(View.VISIBLE);
			    }
				// Any missing key throws into the catch below, so items parsed before the failing
				// element stay in mData.
				for (int i = 0; i < josnArray.length(); i++) {
					SignPoiItemEntity itemEntity = new SignPoiItemEntity();
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> bigUrls = new ArrayList<String>();
					JSONObject json = josnArray.getJSONObject(i);

					String content = json.getString("content");
					String face_url = json.getString("faceurl");
					int id = json.getInt("id");
					String name = json.getString("name");
					String username = json.getString("username");

					String time = json.getString("createtime");
					String place = json.getString("uposition");
					String mobileno = json.getString("mobileno");
					String contact = json.getString("linkman");
					boolean isfixed = json.getBoolean("isfixed");
					String lat = json.getString("lat");
					String lng = json.getString("lng");

					JSONArray imgList = json.getJSONArray("picurl");

					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
						// String.replace swaps every "small" for "big", e.g. "p/small/1.jpg"
						// becomes "p/big/1.jpg"; both lists keep the same indexes for the image
						// viewer.
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}

					itemEntity.setContent(content);
					itemEntity.setFace_url(face_url);
					itemEntity.setImageUrls(urls);
					// The id is stored as a string; the adapter parses it back to an int for the
					// delete request.
					itemEntity.setId(id + "");
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setName(name);
					itemEntity.setUsername(username);
					itemEntity.setCreatetime(time);
					itemEntity.setPlace(place);
					itemEntity.setMobileno(mobileno);
					itemEntity.setContact(contact);
					itemEntity.setIsfixed(isfixed);
					itemEntity.setLat(lat);
					itemEntity.setLng(lng);
					mData.add(itemEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// Runs even when parsing failed, so the next pull-up asks for the following page.
			pageindex++;
			// An empty result swaps the list for the no-data layout.
			if (mData.size() == 0) {
				not_data_ll.setVisibility(View.VISIBLE);
				mPullListView.setVisibility(View.GONE);
			} else {
				not_data_ll.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
			}
		} else {
			// On a non-zero status the existing rows stay and the server message is shown.
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(SignPoiListActivity.this, rspObj.getErrMsg());
		}
	}

	@Subscriber(tag = "/signpoint/del")
	private void onRspDelSignPoint(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Status 0 means the point was deleted; the list is reloaded from page 0 with the enlarged
		// page size, as onResume does.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(SignPoiListActivity.this, Msg);
			if (totalSize != 0) {
				pageSize = totalSize;
			}
			pageindex = 0;
			getData(0, false);
		} else {
			ToastUtil.showMessage(SignPoiListActivity.this, Msg);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v==ib_add){
			// Returning from the new-point screen runs onResume, which reloads the list.
			startActivity(new Intent(this,NewSignPoiActivity.class));
		}
	}
}
