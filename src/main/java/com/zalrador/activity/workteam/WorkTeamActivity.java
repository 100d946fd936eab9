/*
 * Shows a paged list of team posts loaded from the server. The list is reloaded on resume and on
 * pull-down, and extended on pull-up. doGetList sends a GET request carrying the page index, page
 * size and location. The reply arrives later on EventBus under the tag "/workteam/", where
 * updateReportList parses each entry into an ItemEntity and adds it to mData, the list the adapter
 * shows. pageindex, pageSize and totalSize are shared by the lifecycle callbacks, the refresh
 * listener and the reply handler.
 */
package com.zalrador.activity.workteam;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.adapter.WorkTeamListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WorkTeamActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RelativeLayout rl_publish;
	private PullToRefreshListView mPullListView;
	private ListView listview;
	private WorkTeamListAdapter mAdapter;
	/**
	 * The same list object is handed to the adapter, so changes made in updateReportList appear
	 * after notifyDataSetChanged.
	 */
	private ArrayList<ItemEntity> mData = new ArrayList<ItemEntity>();
	/**
	 * Pages loaded since the last reset, sent as "pages"; it goes up only after a reply is fully
	 * parsed, and 0 makes the handler clear mData.
	 */
	private int pageindex = 0;
	/**
	 * Sent as "limit"; onResume may widen it to totalSize, and pull-down sets it back to 10.
	 */
	private int pageSize = 10;
	/**
	 * Item count saved at pause: after 3 pages of 10, onPause stores 30, and onResume then asks
	 * for page 0 with limit 30.
	 */
	private int totalSize = 0;
	private LinearLayout not_data_ll;
	/**
	 * Set from the "workteam.delete" key of the reply's "rights" object, and left unchanged when
	 * that key is absent.
	 */
	public static boolean isDel = false;
	/**
	 * Assigned in onCreate before initAdapter, which passes it to the adapter, so those two steps
	 * must keep this order.
	 */
	WorkTeamActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trends);
		// Registration must come before any request, since onResume sends one right after
		// onCreate.
		EventBus.getDefault().register(this);
		instance = this;
		initViews();
		addListener();
		initAdapter();
	}

	private void initViews() {
		rl_publish = (RelativeLayout) findViewById(R.id.rl_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		// BOTH enables the pull-down and the pull-up callbacks below.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
		not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
	}

	private void addListener() {
		rl_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With pageindex at 0 the reply handler clears mData, and resetting pageSize drops
				// any limit widened in onResume.
				pageindex = 0;
				pageSize = 10;
				doGetList(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> rsefreshView) {
				// pageindex is left as is, so the request asks for the next page and the reply is
				// appended.
				doGetList(mData.size(), true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reload as many items as were loaded before the activity was paused
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		// false skips the pull indicator; only the loading dialog is shown.
		doGetList(0, false);
	}

	/**
	 * Reloads from page 0 like onResume, but keeps the current pageSize.
	 */
	public void UpdataData() {
		pageindex = 0;
		doGetList(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pageindex 0 means no page has loaded since the last reset, so an earlier totalSize is
		// kept.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new WorkTeamListAdapter(this, mData, instance);
			listview.setAdapter(mAdapter);
		}
	}

	private void doGetList(int index, boolean isRefresh) {
		// With no network it shows a toast, stops the refresh indicator and sends nothing, so
		// mData and pageindex stay as they were.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}
		if (isRefresh)
			mPullListView.setRefreshing();
		// The dialog is dismissed in updateReportList when the reply arrives.
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The final "/workteam/" is the EventBus tag the reply is posted under; it must match the
		// @Subscriber tag below.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/workteam/" + "?pages=" + pageindex + "&limit=" + pageSize+"&lat="+MyApplication.getInstance().getScreenLockLocation().getLat()+"&lng="+MyApplication.getInstance().getScreenLockLocation().getLng(), params,
				"/workteam/");
	}

	/**
	 * Receives every reply posted with tag "/workteam/".
	 */
	@Subscriber(tag = "/workteam/")
	private void updateReportList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// This clearing runs before the status is checked, so a failed reload from page 0 also
		// leaves the list empty.
		if (pageindex == 0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Status "0" means success; any other status shows the server's error message.
		if (status.equals("0")) {
			// Where this reply's items begin in mData.
			int start = mData.size();
			try {
				JSONArray josnArray = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				josnArray = jsonb.getJSONArray("data");
				// A missing "data" or "rights" key throws before any item is added, so the catch
				// has nothing to remove.
				JSONObject rightsObj = jsonb.getJSONObject("rights");
				if (rightsObj.has("workteam.delete")) {
					isDel = rightsObj.getBoolean("workteam.delete");
				}
				for (int i = 0; i < josnArray.length(); i++) {
					ItemEntity itemEntity = new ItemEntity();
					ArrayList<String> urls = new ArrayList<>();
					ArrayList<String> bigUrls = new ArrayList<>();
					ArrayList<Praise> praiseList = new ArrayList<>();
					ArrayList<Comment> commentList = new ArrayList<>();
					JSONObject json = josnArray.getJSONObject(i);
					String id = json.getString("id");
					String content = json.getString("todaycontent");

					String userid = json.getString("userID");
					String name = json.getString("username");
					String createtime = json.getString("createtime");
					String face_url = json.getString("faceurl");
					// A missing "picurl", "praise" or "comment" array aborts the rest of the reply
					// in the catch block.
					JSONArray imgList = json.getJSONArray("picurl");
					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
						// Every "small" in the URL becomes "big", e.g. ".../small/a.jpg" becomes
						// ".../big/a.jpg".
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}
					JSONArray praiseArray = json.getJSONArray("praise");
					for (int j = 0; j < praiseArray.length(); j++) {
						Praise praise = new Praise();
						praise.setUserid(praiseArray.getJSONObject(j).getString("userid"));

						praise.setName(praiseArray.getJSONObject(j).getString("username"));
						praiseList.add(praise);
					}
					JSONArray commentArray = json.getJSONArray("comment");
					for (int j = 0; j < commentArray.length(); j++) {
						Comment comment = new Comment();
						comment.setId(commentArray.getJSONObject(j).getString("commentid"));
						comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
						comment.setName(commentArray.getJSONObject(j).getString("username"));
						comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
						comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
						comment.setContent(commentArray.getJSONObject(j).getString("comment"));
						commentList.add(comment);
					}
					itemEntity.setId(id);
					itemEntity.setContent(content);
					itemEntity.setUserid(userid);
					itemEntity.setName(name);
					itemEntity.setCreatetime(createtime);
					// Counts are taken from the array lengths as strings, e.g. 3 praise entries
					// give "3".
					itemEntity.setPraise_times(praiseArray.length() + "");
					itemEntity.setComment_times(commentArray.length() + "");
					itemEntity.setFace_url(face_url);
					itemEntity.setImageUrls(urls);
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setPraiseList(praiseList);
					itemEntity.setCommentList(commentList);
					mData.add(itemEntity);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// This also runs when "data" is empty, so the next pull-up asks for the page after
				// it.
				pageindex++;
				// The empty-state view replaces the list only when no items are loaded at all.
				if (mData.size() == 0) {
					not_data_ll.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				} else {
					not_data_ll.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				// Items parsed before the failure are taken out of mData again, so a retry of the
				// page does not add them twice, and the adapter is told.
				e.printStackTrace();
				mData.subList(start, mData.size()).clear();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// On error pageindex is not advanced, so the same page is requested again next time.
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops replies that arrive later from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Takes a View so a layout can bind it as an onClick handler.
	 */
	public void back(View view) {
		finish();
	}
}
