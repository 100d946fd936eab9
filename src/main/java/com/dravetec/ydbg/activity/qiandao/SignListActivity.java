/*
 * Shows a paged list of sign-in records that can be filtered by team member, with each row opening
 * a map at its position. onCreate registers on EventBus, puts a "全部" entry with id 0 at the head
 * of the member list, then builds views, adapters and listeners in that order. getData sends a GET
 * built from pageindex, pageSize, the stored location and userid, tagged "/sign/list".
 * updateSignList parses the reply, fills the member filter once, adds items to mData and advances
 * pageindex. onPause and onResume keep the amount of loaded data across a pause by reloading it as
 * one larger page.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.adapter.MembersAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Members;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.DetectTouchGestureLayout;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 签到列表
 */
public class SignListActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_add;
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private SignListAdapter mAdapter;
	private ArrayList<ItemEntity> mData = new ArrayList<>();
	/**
	 * Number of pages received since the last reset; it is the page number sent in the next
	 * request and only moves forward on a successful reply.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * Rows loaded when the screen was last paused; onResume uses it as the page size to load them
	 * all again in one request.
	 */
	private int totalSize = 0;
	/**
	 * Passed to SignListAdapter as a reference back to this screen.
	 */
	SignListActivity instance=null;
	
	private LinearLayout not_data_ll;

	private DetectTouchGestureLayout gestureLayout;
	private LinearLayout color_ll;

	private LinearLayout.LayoutParams params;
	final int RIGHT=0;
	final int LEFT=1;
	private ListView lv_left;
	private List<Members> membersList=new ArrayList<Members>();
	private MembersAdapter membersAdapter;
	/**
	 * Member filter sent with each request; 0 matches the "全部" entry.
	 */
	private int userid=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signlist);
		EventBus.getDefault().register(this);
		this.instance=this;
		Members mm=new Members();
		mm.setId(0);
		mm.setName("全部");
		membersList.add(mm);

		initViews();
		initAdapter();
		addListener();
	}

	public void initViews() {
		ib_add = (ImageButton) findViewById(R.id.imgbtn_sign_add);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_signpoi);
		// BOTH allows pull-down to reload from the first page and pull-up to load the next.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		not_data_ll = (LinearLayout)findViewById(R.id.not_data_ll);
		ib_add.setOnClickListener(this);

		gestureLayout=(DetectTouchGestureLayout)findViewById(R.id.gesture_layout);

		color_ll=(LinearLayout)findViewById(R.id.color_ll);
		lv_left=(ListView)findViewById(R.id.lv_left);

	}

	public void addListener() {


		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down goes back to page 0 at 10 rows, dropping any larger page size set by
				// onResume.
				pageindex = 0;
				pageSize = 10;
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(mData.size(), true);
			}
		});

		gestureLayout.setSwipeGestureListener(new DetectTouchGestureLayout.onSwipeGestureListener() {

         @Override
         public void onRightSwipe() {

				// The filter is only shown when there are at least two real members besides "全部".
				if(membersList.size()<=2){
					lv_left.setVisibility(View.GONE);
				}else{
					lv_left.setVisibility(View.VISIBLE);
				}


         }

         @Override
         public void onLeftSwipe() {

				lv_left.setVisibility(View.GONE);
         }
		});
		
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			 	// The chosen member becomes the filter, and paging resets so the filtered list
			 	// loads fresh from page 0 at 10 rows.
			 	userid=membersList.get(position).getId();

				lv_left.setVisibility(View.GONE);
				pageindex = 0;
				totalSize=0;
				pageSize = 10;
			 
				getData(0,true);
			}
			
		});

		// 设置items的点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 取得ListViewItem点击位置信息
				ListView listV = (ListView) parent;
				// Coordinates are stored as strings on ItemEntity and parsed into doubles for the
				// map screen.
				ItemEntity member = (ItemEntity) listV.getItemAtPosition(position);
				Intent intent=new Intent(SignListActivity.this,BaiduMapActivity.class);
				intent.putExtra("latitude", Double.parseDouble(member.getLat()));
				intent.putExtra("longitude", Double.parseDouble(member.getLng()));
				intent.putExtra("isFrom", "SignPoiListActivity");
				
				startActivity(intent);

			}
		});

	}

	/**
	 * The null checks keep the existing adapters if this runs again. Both adapters wrap mData and
	 * membersList directly, so changing those lists and calling notifyDataSetChanged is enough to
	 * refresh the views.
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new SignListAdapter(this, mData,instance);
			listView.setAdapter(mAdapter);
		}
		if (membersAdapter==null){
			membersAdapter=new MembersAdapter(this,membersList);
			lv_left.setAdapter(membersAdapter);
		}
	}


	protected void getData(int index, boolean isRefresh) {

		// Without a network only the refresh indicator is stopped and no request goes out, so
		// pageindex and mData stay as they were.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
		} else {
			// True for pull gestures and filter picks; onResume passes false and does not show the
			// pull indicator.
			if (isRefresh) {
				mPullListView.setRefreshing();
			}
			DialogLoading.getInstance().showLoading(this);

			RequestParams params = new RequestParams();

			// The page comes from the pageindex field and the location from MyApplication's
			// screen-lock location; the "/sign/list" tag routes the reply to updateSignList.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this,
					"/sign/?pages=" + pageindex + "&limit=" + pageSize + "&lat=" + MyApplication.getInstance().getScreenLockLocation().getLat()
							+ "&lng=" + MyApplication.getInstance().getScreenLockLocation().getLng()+"&userid="+userid, params, "/sign/list");
		}
	}

	@Subscriber(tag = "/sign/list")
	private void updateSignList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// Page 0 replaces the list, even on a failed reply. Later pages append to it.
		if (pageindex == 0) {
			mData.clear();
		}

		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		// A non-"0" status means failure and goes to the else branch below.
		Logger.e(TAG, "updateSignList status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) { // 请求成功
			try {
				JSONArray josnArray=new JSONArray();
				JSONArray membersArray=new JSONArray();
				JSONObject jsonb =new JSONObject(rspBody);
				josnArray =jsonb.getJSONArray("data");
				membersArray=jsonb.getJSONArray("members");
				// Members load only while the list holds just "全部", so later pages and
				// reloads do not add them twice. Each member gets one color stripe.
				if(membersList.size()<=1){
					for(int j=0;j<membersArray.length();j++){
					JSONObject jsonObject= membersArray.getJSONObject(j);
						int id=jsonObject.getInt("id");
						String name=jsonObject.getString("name");
						Members members=new Members();
						members.setId(id);
						members.setName(name);
						membersList.add(members);
						int randomColor= StringUtil.randomColor();
						View view=new View(context);
						params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
						params.weight = 1.0f;
						view.setBackgroundColor(randomColor);
						color_ll.addView(view, params);
					}
				}
			
				// Optional fields get defaults when absent: auditlog "", overtimetag 0, showmenu
				// false, rights_audit 0, isvalid "".
				for (int i = 0; i < josnArray.length(); i++) {
					ItemEntity itemEntity = new ItemEntity();
					ArrayList<String> urls = new ArrayList<>();
					ArrayList<String> bigUrls = new ArrayList<>();

					JSONObject json = josnArray.getJSONObject(i);
					String content = json.getString("content");
					int id = json.getInt("id");
					String username = json.getString("username");
					String type = json.getString("atype");
					String createtime = json.getString("createtime");
					String face_url = json.getString("faceurl");
					String area = json.getString("uposition");
					String auditlog = "";
					if(json.has("auditlog")){
						auditlog = json.getString("auditlog");
					}
					String lat = json.getString("lat");
					String lng = json.getString("lng");
					String typecolor = "#000000";
					// A stored color such as "ff0000" becomes "#ff0000"; missing or blank values
					// give black.
					if(json.has("typecolor") && !StringUtil.isBlank(json.getString("typecolor"))){
						typecolor = "#"+json.getString("typecolor");
					}
					int overtimetag = 0;
					if(json.has("overtimetag")){
						overtimetag = json.getInt("overtimetag");
					}
					boolean showmenu = false;
					if(json.has("showmenu"))
					{
						showmenu = json.getBoolean("showmenu");
					}

					int right_audit = 0;
					if(json.has("rights_audit")){
						right_audit = json.getInt("rights_audit");
					}
					String isvalid = "";
					if(json.has("isvalid")){
						isvalid = json.getString("isvalid");
					}
					Log.e("isvalid","张三isvalid="+isvalid);
					JSONArray imgList = json.getJSONArray("picurl");
					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
						// The large image URL is built by replacing every "small" in the thumbnail
						// URL with "big", e.g. ".../small/a.jpg" gives ".../big/a.jpg".
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}
					itemEntity.setId(id + "");
					itemEntity.setContent(content);
					itemEntity.setCreatetime(createtime);
					itemEntity.setFace_url(face_url);
					itemEntity.setImageUrls(urls);
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setSign_type(type);
					itemEntity.setAddress(area);
					itemEntity.setRightAudit(right_audit);
					itemEntity.setAuditlog(auditlog);
					itemEntity.setLat(lat);
					itemEntity.setLng(lng);
					itemEntity.setShowmenu(showmenu);
					itemEntity.setOvertimetag(overtimetag);
					itemEntity.setIsvalid(isvalid);
					itemEntity.setTypecolor(typecolor);
					itemEntity.setName(username);

					mData.add(itemEntity);
				 }

			} catch (Exception e) {
				// On a parse error, items added before it stay in mData and the page still counts
				// as loaded below.
				e.printStackTrace();
			}

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (membersAdapter !=null){
				membersAdapter.notifyDataSetChanged();
			}
			// Advanced only after success, so a failed reply requests the same page again next
			// time.
			pageindex++;
			// An empty result hides the list and shows the no-data layout instead.
			if(mData.size()==0){
				not_data_ll.setVisibility(View.VISIBLE);
				mPullListView.setVisibility(View.GONE);
			} else {
				not_data_ll.setVisibility(View.GONE);
				mPullListView.setVisibility(View.VISIBLE);
			}

		} else { // 请求失败

			// The page number is not advanced, and the adapter is refreshed because page 0 may
			// already have been cleared above.
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Example: after three pages of 10, onPause stored 30, so one page of 30 from page 0
		// brings back the same rows; pageindex then becomes 1 with page size 30 until a pull-down
		// or filter pick resets it.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		getData(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Skipped when nothing has loaded yet, so an earlier count is not replaced with 0.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistered here to match the registration in onCreate, so replies stop reaching this
		// screen once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}


	/**
	 * Public with a View parameter so a layout can bind it as a click handler.
	 */
	public void back(View v){
		this.finish();
	}


}
