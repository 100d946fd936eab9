/*
 * Shows one user's recorded location entries in a pull-to-refresh list, and opens a map screen
 * either for everything loaded so far or for one tapped entry. Requests go out through
 * HttpUtilQdbEx with a reply tag, and the reply comes back over EventBus to the subscriber method
 * with that same tag, so the activity stays registered from onCreate to onDestroy. Paging state is
 * kept in pageindex, pageSize and totalSize: each successful reply advances pageindex, onPause and
 * setmap turn it into a row count, and onResume reloads that many rows as a single page.
 */
package com.dravetec.ydbg.activity.field.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;
import com.dravetec.adapter.SignOutLocationAdapter;
import com.dravetec.bean.FieldManagerPhoneBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.PinYinManager;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignOutLocationActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView s_tv;
	private Button button_map;
	private ListView listview;
	private PullToRefreshListView mPullListView;
	private SignOutLocationAdapter mAdapter;
	/**
	 * Backing list shared with the adapter by reference; it is only cleared or appended in place,
	 * followed by notifyDataSetChanged.
	 */
	private List<FieldManagerPhoneBook> mData = new ArrayList<FieldManagerPhoneBook>();
	/**
	 * Display name from the launching Intent; it titles the screen and is copied into every parsed
	 * entry together with the header PinYinManager derives from it.
	 */
	private String name;
	private int userid;
	private LinearLayout not_data_ll;
	/**
	 * Page number sent as pages= on the next request; it starts at 0, rises by one after each
	 * fully parsed reply and is reset to 0 on pull-down and on resume.
	 */
	private int pageindex = 0;
	/**
	 * Rows per request; 10 by default, onResume may enlarge it to totalSize, and only a pull-down
	 * sets it back to 10.
	 */
	private int pageSize = 10;
	/**
	 * Rows loaded before leaving the screen, computed as pageindex*pageSize; for example, three
	 * successful pages of 10 give 30.
	 */
	private int totalSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_out_location);
		EventBus.getDefault().register(this);
		// getExtras() is dereferenced directly, so the launcher must supply extras with name and
		// userid or this throws a NullPointerException.
		name = getIntent().getExtras().getString("name");
		userid = getIntent().getExtras().getInt("userid");
		initViews();
		addListener();
		initAdapter();
	}

	private void initViews() {
		s_tv = (TextView) findViewById(R.id.s_tv);
		s_tv.setText(name+"-定位信息");
		button_map = (Button) findViewById(R.id.button_map);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_loaction);
		// BOTH enables pull-down (reload from page 0) and pull-up (fetch the next page).
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
		not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
	}

	private void addListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting pageSize here drops any larger size set by onResume, so later
						// pull-ups page by 10 again.
						pageindex = 0;
						pageSize = 10;
						doGetList(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> rsefreshView) {
						doGetList(mData.size(), true);
					}
				});
		listview.setOnItemClickListener(this);
	}

	public void setmap(View view){
		Intent intent = new Intent(this,SignOutLocationMapActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("userid", userid);
		// Recomputed only when something has loaded; otherwise the value saved in onPause is
		// passed on.
		if(pageindex != 0){
			totalSize = pageindex*pageSize;
		}
		intent.putExtra("totalsize", totalSize);
		// type 1 marks the whole-list request carrying name, userid and totalsize; onItemClick
		// sends type 2 with a single entry instead.
		intent.putExtra("type", 1);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reload everything loaded so far as a single page
		if(totalSize != 0){
			pageSize = totalSize;
		}
		// With totalSize 30 the request is pages=0&limit=30; its success sets pageindex to 1, so a
		// following pull-up asks for pages=1&limit=30.
		pageindex = 0;
		doGetList(0, false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Saved here so that onResume, which runs again on return from the map screen, can rebuild
		// the same amount of data.
		if(pageindex != 0){
			totalSize = pageindex*pageSize;
		}
	}
	
	
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new SignOutLocationAdapter(context, mData);
			listview.setAdapter(mAdapter);

		}
	}

	private void doGetList(int index, boolean isRefresh) {
		// Without a network the refresh spinner is stopped and neither a request nor the loading
		// dialog is started.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}

		if (isRefresh) {
			mPullListView.setRefreshing();
		}
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();

		// The last argument is the EventBus tag the reply is posted under and must match the tag
		// on updateReportList; params stays empty because every argument travels in the query
		// string.
		HttpUtilQdbEx.getInstance().newGetHttpReq(
				this,
				"/signout/?pages="+pageindex+"&limit="+pageSize+"&userid=" + userid, params,
				"/signout/SignOutLocationActivity");
	}

	@Subscriber(tag = "/signout/SignOutLocationActivity")
	private void updateReportList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// The list is cleared for page 0 even if the request fails; the adapter is told either way.
		if (pageindex==0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		// Status "0" is handled as success; any other status shows the reply's error message.
		if (status.equals("0")) {
			try {
				JSONArray josnArray = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				josnArray = jsonb.getJSONArray("data");
				for (int i = 0; i < josnArray.length(); i++) {
					FieldManagerPhoneBook fieldManagerPhoneBook = new FieldManagerPhoneBook();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					int id = jsonObject.getInt("id");
					int userID = jsonObject.getInt("userID");
					double lat = jsonObject.getDouble("lat");
					double lng = jsonObject.getDouble("lng");
					String curtime = jsonObject.getString("curtime");
					String location = jsonObject.getString("location");
					String lbstype = jsonObject.getString("lbstype");
					fieldManagerPhoneBook.setLbstype(lbstype);
					fieldManagerPhoneBook.setCurtime(curtime);
					fieldManagerPhoneBook.setId(id);
					fieldManagerPhoneBook.setLat(lat);
					fieldManagerPhoneBook.setLng(lng);
					fieldManagerPhoneBook.setLocation(location);
					fieldManagerPhoneBook.setName(name);
					fieldManagerPhoneBook.setUserID(userID);
					fieldManagerPhoneBook.setHeader(PinYinManager.getInstance().getFirstPinYin(name));
					mData.add(fieldManagerPhoneBook);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				
				// Reached only when the whole reply parsed, so after a parse failure the next
				// pull-up requests the same page again.
				pageindex++;
				// Swaps the empty-state layout and the list according to the total rows held, not
				// just those in this reply.
				if(mData.size()==0){
					not_data_ll.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				}else{
					not_data_ll.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {

				e.printStackTrace();
				// Rows parsed before the failure stay in mData, and the adapter is told.
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
			long arg3) {
		ListView listV = (ListView) parent;
		FieldManagerPhoneBook fieldManagerPhoneBook = (FieldManagerPhoneBook) listV
				.getItemAtPosition(arg2);
		Intent intent = new Intent(this,SignOutLocationMapActivity.class);
		intent.putExtra("type", 2);
		// Sending the bean as an extra requires FieldManagerPhoneBook to be Serializable or
		// Parcelable.
		intent.putExtra("fieldManagerPhoneBook",fieldManagerPhoneBook);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register in onCreate so replies stop being delivered to a destroyed
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public void back(View view){
		finish();
	}
}
