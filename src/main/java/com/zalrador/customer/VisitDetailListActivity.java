/*
 * Shows a customer's visit records, identified by the customer_id extra, as a paged list with
 * pull-down refresh and pull-up loading. getData sends a GET with the customer id, page number,
 * page size and current location. updateTrendsList receives the reply by its event tag, turns each
 * entry into a Visit with its images, praises and comments, and advances pageindex. onPause and
 * onResume share totalSize so that returning to the screen reloads every row shown before in one
 * request. The publish button opens NewVisitActivity for the same customer.
 */
package com.zalrador.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.adapter.VisitDetailListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.bean.Visit;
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

public class VisitDetailListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView mPullListView;
	private ListView listview;
	private VisitDetailListAdapter mAdapter;
	/**
	 * The adapter's backing list; it is cleared only when a page-0 reply arrives.
	 */
	private ArrayList<Visit> mData = new ArrayList<Visit>();

	private LinearLayout not_data_ll;
	private RelativeLayout rl_publish;
	private ImageView img;
	/**
	 * Passed to the adapter as a reference back to this activity.
	 */
	VisitDetailListActivity instance = null;
	/**
	 * Next page to request; reset to 0 for a full reload and incremented after each parsed reply.
	 */
	private int pageindex = 0;
	/**
	 * Rows per request: normally 10, raised in onResume to the number of rows loaded before.
	 */
	private int pageSize = 10;
	/**
	 * Number of rows requested when the screen was last paused, read by onResume.
	 */
	private int totalSize = 0;
	private TextView s_tv;
	private  String customer_id;
	private String customer_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trends);
		// Registered here and unregistered in onDestroy, so updateTrendsList gets list replies
		// only while the activity exists.
		EventBus.getDefault().register(this);
		instance = this;

		initViews();
		addListener();
		initAdapter();

	}

	private void initViews() {
		s_tv=(TextView) findViewById(R.id.s_tv);
		img = (ImageView) findViewById(R.id.img);
		img.setImageResource(R.drawable.sign_add_img);
		rl_publish = (RelativeLayout) findViewById(R.id.rl_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		// BOTH enables both pull-down and pull-up.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
		not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
		customer_id=getIntent().getStringExtra("customer_id");
		customer_name=getIntent().getStringExtra("customer_name");
		// Concatenating with "" shows the text null when the extra is missing, instead of passing
		// null.
		s_tv.setText(""+customer_name);
	}

	private void addListener() {
		rl_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VisitDetailListActivity.this,
						NewVisitActivity.class);
				intent.putExtra("customer_id", customer_id);
				intent.putExtra("customer_name", customer_name);
				startActivity(intent);
			}
		});
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over with the first page of 10 rows.
						pageindex = 0;
						pageSize = 10;
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> rsefreshView) {
						// Pull-up asks for page pageindex at the current size; the reply is
						// appended because pageindex is not 0.
						getData(mData.size(), true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: three pages of 10 loaded give totalSize 30 in onPause. Here pageSize becomes 30
		// and page 0 is fetched, so one request restores all 30 rows and pageindex then becomes 1.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		getData(0, false);
	}

	public void UpdataData() {
		pageindex = 0;
		getData(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pageindex counts the pages received at pageSize, so their product is the number of rows
		// requested so far.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new VisitDetailListAdapter(this, mData,instance);
			listview.setAdapter(mAdapter);
		}
	}

	public void getData(int index, boolean isRefresh) {
		// Without a network the refresh indicator is closed and no request is sent.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		} else {
			if (isRefresh) {
				// Only pull actions show the refresh indicator; onResume and UpdataData load
				// silently.
				mPullListView.setRefreshing();
			}
			RequestParams params = new RequestParams();
			// The reply is published under the tag "/customer/visit/list", which updateTrendsList
			// subscribes to.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this,
					"/customer/visit/" + "?id="+customer_id+ "&pages="
							+ pageindex+"&limit="+pageSize  + "&lat="+MyApplication.getInstance().getScreenLockLocation().getLat()+"&lng="+MyApplication.getInstance().getScreenLockLocation().getLng(), params,"/customer/visit/list");
		}
	}
	
	
	/**
	 * trend LIST
	 * 
	 * @param rspObj
	 */
	@Subscriber(tag = "/customer/visit/list")
	private void updateTrendsList(HttpRspObject rspObj) {
		// The refresh indicator and loading dialog close for every reply, successful or not.
		mPullListView.onRefreshComplete(false);
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:"
				+ rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				JSONArray josnArray = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				josnArray = jsonb.getJSONArray("data");
				// Page 0 replaces the list; later pages append to it.
				if (pageindex == 0) {
					mData.clear();
				}
				for (int i = 0; i < josnArray.length(); i++) {
					// Each entry is parsed in its own try, so an entry missing a field is skipped
					// and the rest still load.
					try {
						Visit itemEntity = new Visit();
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> bigUrls = new ArrayList<String>();

						ArrayList<Praise> praiseList= new ArrayList<Praise>();
						ArrayList<Comment> commentList= new ArrayList<Comment>();
						JSONObject json = josnArray.getJSONObject(i);
						String id = json.getString("id");
						int userID=json.getInt("userID");
						String name = json.getString("username");
						String faceurl = json.getString("faceurl");
						String content = json.getString("content");
						String reason = json.getString("reason");
						String address = json.getString("uposition");
						String lng = json.getString("lng");
						String lat = json.getString("lat");
						String area =json.getString("gposition");
						String createtime = json.getString("createtime");
						String nextdate=json.getString("nextdate");
						JSONArray imgList = json.getJSONArray("picurl");
						for (int j = 0; j < imgList.length(); j++) {
							urls.add(imgList.getString(j));
							// The large image URL is the small one with "small" replaced by "big",
							// e.g. .../small/1.jpg becomes .../big/1.jpg.
							bigUrls.add(imgList.getString(j).replace("small", "big"));
						}

						// 赞列表
						JSONArray praiseArray = json.getJSONArray("praise");
						for (int j = 0; j < praiseArray.length(); j++) {
							Praise praise = new Praise();
							praise.setUserid(praiseArray.getJSONObject(j)
									.getString("userid"));
							praise.setName(praiseArray.getJSONObject(j)
									.getString("username"));
							praiseList.add(praise);
						}
						// 评论列表
						JSONArray commentArray = json.getJSONArray("comment");
						for (int j = 0; j < commentArray.length(); j++) {
							Comment comment = new Comment();
							comment.setId(commentArray.getJSONObject(j)
									.getString("commentid"));
							comment.setUserid(commentArray.getJSONObject(j)
									.getString("userid"));
							comment.setName(commentArray.getJSONObject(j)
									.getString("username"));
							comment.setReply_userid(commentArray.getJSONObject(j)
									.getString("replyid"));
							comment.setReply_name(commentArray.getJSONObject(j)
									.getString("replyname"));
							comment.setContent(commentArray.getJSONObject(j)
									.getString("comment"));
							commentList.add(comment);
						}
						itemEntity.setId(id);
						itemEntity.setName(name);
						itemEntity.setFaceurl(faceurl);
						itemEntity.setContent(content);
						itemEntity.setCreatetime(createtime);
						itemEntity.setImageUrls(urls);
						itemEntity.setBigUrls(bigUrls);
						itemEntity.setReason(reason);
						itemEntity.setAddress(address);
						itemEntity.setArea(area);
						itemEntity.setLat(lat);
						itemEntity.setUserID(userID+"");
						itemEntity.setLng(lng);
						itemEntity.setNextTime(nextdate);
						// The praise and comment counts are the lengths of the returned arrays,
						// stored as strings.
						itemEntity.setPraise_times(praiseArray.length() + "");
						itemEntity.setComment_times(commentArray.length() + "");
						itemEntity.setCommentList(commentList);
						itemEntity.setPraiseList(praiseList);
						mData.add(itemEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Reached only when "data" parsed; a reply without it leaves pageindex and the
				// list unchanged.
				pageindex++;
				// The empty view replaces the list only when no rows are held at all.
				if (mData.size() == 0) {
					not_data_ll.setVisibility(View.VISIBLE);
					mPullListView.setVisibility(View.GONE);
				} else {
					not_data_ll.setVisibility(View.GONE);
					mPullListView.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A non-zero status shows the server's error message.
			mPullListView.onRefreshComplete(false);
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no further reply reaches this activity once
		// teardown starts.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * 回退
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
