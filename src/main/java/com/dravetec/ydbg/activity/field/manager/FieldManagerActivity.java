/*
 * Shows field staff with their latest sign-out time and location, fetched from the server, sorted
 * by name initial and filterable by typed user name and by a department picked through nested
 * popups. Requests go out through HttpUtilQdbEx with a reply tag, and EventBus delivers each reply
 * to the @Subscriber method carrying the same tag, so the activity registers in onCreate and
 * unregisters in onDestroy. The department tree is fetched once in onCreate. doGetList runs again
 * on every resume, pull-to-refresh, search and final department choice, reading the query text and
 * searchdepart each time. mData is shared by the list parser, the adapter, the comparator and the
 * item-click handler.
 */
package com.dravetec.ydbg.activity.field.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.Sidebar;
import com.alrorio.R;
import com.dravetec.adapter.FieldManagerPhoneBookAdapter;
import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.FieldManagerPhoneBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.PinYinManager;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own click and item-click listener; onClick tells views apart by comparing the
 * clicked view against the stored fields.
 */
public class FieldManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Backing list handed to the adapter once; updateReportList clears and refills this same
	 * object so the adapter keeps seeing it.
	 */
	private List<FieldManagerPhoneBook> mData = new ArrayList<FieldManagerPhoneBook>();
	private FieldManagerPhoneBookAdapter mAdapter;
	private RelativeLayout button_map;
	private ListView listview;
	private Sidebar sidebar;
	/* 选择条件 */
	private LinearLayout first_ll, not_data_ll;
	private RelativeLayout search_rl, second_rl;
	private Button cancel_btn;
	private ImageButton search_clear;
	private AutoCompleteTextView query;
	private TextView person_tv;

	private RelativeLayout list_rl;
	/**
	 * Choices for the first department popup: a "全部" entry with id "-1" followed by every
	 * department whose pid is "0".
	 */
	private List<DepartMentInfo> listDataLeft = new ArrayList<DepartMentInfo>();
	/**
	 * Every department the server returned, scanned by selectPid to find children of a picked id.
	 */
	private List<DepartMentInfo> departmentList = new ArrayList<DepartMentInfo>();
	/**
	 * Children of the last picked department, cleared and refilled on each pick and passed to the
	 * next popup.
	 */
	private List<DepartMentInfo> endDepartmentList = new ArrayList<DepartMentInfo>();
	private MyspinnerAdapter adapter;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listViewPop;
	/**
	 * Department id sent as searchdepart; the empty string means no department filter.
	 */
	private String searchdepart = "";
	private SwipeRefreshLayout wipe_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_field_manager);
		// 注册
		EventBus.getDefault().register(this);
		// Views must be looked up first, because addListener and initAdapter use the fields set
		// here.
		initViews();
		addListener();
		initAdapter();
		// 获取部门列表
		gePersonList();
	}

	private void initViews() {
		first_ll = (LinearLayout) this.findViewById(R.id.first_ll);
			
		second_rl = (RelativeLayout) this.findViewById(R.id.second_rl);
		cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		search_rl = (RelativeLayout) this.findViewById(R.id.search_rl);
		person_tv = (TextView) this.findViewById(R.id.person_tv);

		query = (AutoCompleteTextView) this.findViewById(R.id.query);
		search_clear = (ImageButton) this.findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With text the right-hand button confirms a search; with none it cancels back to
				// the first condition bar.
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
					cancel_btn.setText("确定");
				} else {
					search_clear.setVisibility(View.GONE);
					cancel_btn.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		button_map = (RelativeLayout) this.findViewById(R.id.all_map);
		listview = (ListView) findViewById(R.id.listview_phone_book);

		sidebar = (Sidebar) findViewById(R.id.sidebar);

		sidebar.setListView(listview, 4);

		wipe_layout = (SwipeRefreshLayout) findViewById(R.id.wipe_layout);
		wipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		list_rl = (RelativeLayout) findViewById(R.id.list_rl);
		not_data_ll = (LinearLayout) findViewById(R.id.not_data_ll);
	}

	private void addListener() {
		first_ll.setOnClickListener(this);
		second_rl.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);

		search_rl.setOnClickListener(this);

		search_clear.setOnClickListener(this);

		listview.setOnItemClickListener(this);
		button_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(FieldManagerActivity.this, SignOutLocationMapActivity.class);
				intent1.putExtra("type", 0);
				startActivity(intent1);
			}
		});

		wipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloads one second later on the main thread, and only when the list is scrolled
				// to its top row; otherwise it shows a toast. The spinner stops either way.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listview.getFirstVisiblePosition() == 0) {
							doGetList();
						} else {
							ToastUtil.showMessage(context, "没有更多信息了");
						}
						wipe_layout.setRefreshing(false);
					}
				}, 1000);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the activity comes back to the front, using the current query and
		// department filter.
		doGetList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 隐藏键盘
		hideInput();
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		// Creates and attaches the adapter only once, wrapping mData directly.
		if (mAdapter == null) {
			mAdapter = new FieldManagerPhoneBookAdapter(this, R.layout.item_phonebook_field_manager, mData);
			listview.setAdapter(mAdapter);
		}
	}

	private void getRefresh() {
		DialogLoading.getInstance().showLoading(context);
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/signout/refresh/", params,
				"/signout/refresh/FieldManagerActivity");
	}

	@Subscriber(tag = "/signout/refresh/FieldManagerActivity")
	private void onRspRefresh(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		if (rspObj.getStatus().equals("0")) {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	/**
	 * 获取部门列表
	 */
	private void gePersonList() {
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/department/", params,
				"/department/FieldManagerActivity");
	}

	@Subscriber(tag = "/department/FieldManagerActivity")
	private void onRspSysDepartmentList(HttpRspObject rspObj) {
		if (rspObj.getStatus().equals("0")) {
			listDataLeft.clear();
			departmentList.clear();
			Logger.e(TAG, "onRspSysDepartmentList:" + rspObj.getRspObj());
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> map = (List<Map<String, Object>>) (((Map<String, Object>) rspObj.getRspObj())
					.get("data"));

			// The "全部" entry always comes first; picking it leads to initCurrentUserId("-1"),
			// which clears the department filter.
			DepartMentInfo tmp = new DepartMentInfo();

			tmp.setDepartmentid("-1");
			tmp.setDepartmentname("全部");
			listDataLeft.add(tmp);
			if (map != null) {
				for (int i = 0; i < map.size(); i++) {
					DepartMentInfo departMentInfo = new DepartMentInfo();

					// String.valueOf turns a missing key into the text "null", so such a row is
					// still added but cannot match pid "0".
					String pid = String.valueOf(map.get(i).get("pid"));
					String name = String.valueOf(map.get(i).get("name"));

					String id = String.valueOf(map.get(i).get("id")); // 部门id

					departMentInfo.setbCheck(false);
					departMentInfo.setDepartmentid(id);
					departMentInfo.setPid(pid);
					departMentInfo.setDepartmentname(name);
					// Only pid "0" marks a top-level department, yet every department, including
					// top-level ones, also goes into departmentList for the drill-down.
					if (pid.equals("0")) {
						listDataLeft.add(departMentInfo);
					}
					departmentList.add(departMentInfo);

				}
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	/*
	 * 获取列表
	 */
	private void doGetList() {

		DialogLoading.getInstance().showLoading(this);

		RequestParams params = new RequestParams();
		// /signout/?searchuser=&searchdepart=, in params, which encodes them
		params.put("searchuser", query.getText().toString().trim());
		params.put("searchdepart", searchdepart);
		// The reply tag "/signout/" must match the @Subscriber tag of updateReportList, or the
		// reply is never handled.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this,
				"/signout/", params,
				"/signout/");
	}

	@Subscriber(tag = "/signout/")
	private void updateReportList(HttpRspObject rspObj) {
		// Dismisses the loading dialog that doGetList opened, before any parsing.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		JSONArray array = null;
		String rspBody = rspObj.getRspBody();// 返回信息
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				array = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				// Cleared only after the body parsed and "data" was found, so a body that is not
				// valid JSON keeps the previous rows.
				mData.clear();
				for (int i = 0; i < josnArray.length(); i++) {
					FieldManagerPhoneBook fieldManagerPhoneBook = new FieldManagerPhoneBook();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					// getInt, getDouble and getString throw on a missing or mistyped key, which
					// ends the loop and jumps to the catch.
					int id = jsonObject.getInt("id");
					int userID = jsonObject.getInt("userID");
					double lat = jsonObject.getDouble("lat");
					double lng = jsonObject.getDouble("lng");
					String curtime = jsonObject.getString("curtime");
					String location = jsonObject.getString("location");
					String mobileno = jsonObject.getString("mobileno");
					String name = jsonObject.getString("name");
					String faceurl = jsonObject.getString("faceurl");
					fieldManagerPhoneBook.setCurtime(curtime);
					fieldManagerPhoneBook.setId(id);
					fieldManagerPhoneBook.setLat(lat);
					fieldManagerPhoneBook.setLng(lng);
					fieldManagerPhoneBook.setLocation(location);
					fieldManagerPhoneBook.setMobileno(mobileno);
					fieldManagerPhoneBook.setName(name);
					fieldManagerPhoneBook.setUserID(userID);
					// The header holds the pinyin of the name, and it is the only key
					// PinyinComparator sorts on.
					fieldManagerPhoneBook.setHeader(PinYinManager.getInstance().getFirstPinYin(name));
					fieldManagerPhoneBook.setFaceurl(faceurl);
					mData.add(fieldManagerPhoneBook);

				}
				// 根据a-z进行排序源数据
				Collections.sort(mData, new PinyinComparator() {
				});

				// 通知数据改变
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// An empty result swaps the list area for the no-data placeholder, and rows bring
				// the list back.
				if (mData.size() == 0) {
					not_data_ll.setVisibility(View.VISIBLE);
					list_rl.setVisibility(View.GONE);
				} else {
					not_data_ll.setVisibility(View.GONE);
					list_rl.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rows parsed before the failure stay in mData, and the adapter is told.
				mAdapter.notifyDataSetChanged();
			}

		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mData directly, which works because the adapter shows mData in the same
		// sorted order.
		FieldManagerPhoneBook fieldManagerPhoneBook = mData.get(position);
		Intent intent = new Intent(this, SignOutLocationActivity.class);
		intent.putExtra("name", fieldManagerPhoneBook.getName());
		intent.putExtra("userid", fieldManagerPhoneBook.getUserID());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// 取消注册
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {

		// The picker always starts from the top level, whatever was chosen before.
		if (v == first_ll) {// 选择部门
			showWindow(first_ll, person_tv, listDataLeft);
		} else if (v == second_rl) {

		} else if (v == cancel_btn) { // 隐藏第二条件栏，显示第一个条件栏

			hideInput();

			// A blank query returns to the first condition bar and reloads without a user filter;
			// otherwise it runs the search.
			if (StringUtil.isBlank(query.getText().toString().trim())) {
				first_ll.setVisibility(View.VISIBLE);
				second_rl.setVisibility(View.GONE);

				doGetList();
			} else {
				search();
			}
		} else if (v == search_rl) {

			showInput();

			first_ll.setVisibility(View.GONE);
			second_rl.setVisibility(View.VISIBLE);

		} else if (v == search_clear) {
			// Clearing the text also makes the watcher hide the clear button.
			query.setText("");
			cancel_btn.setText("取消");
		}
	}

	private void search() {
		doGetList();
	}

	/**
	 * 弹出部门选择列表
	 */
	public void showWindow(View v, final TextView et, final List<DepartMentInfo> dList) {

		// An empty list shows a toast instead of an empty popup.
		if (dList != null && dList.size() == 0) {
			ToastUtil.showMessage(context, "没有选择项");
			return;
		}

		final List<String> list = new ArrayList<String>();
		list.clear();

		// Names are copied in dList order, so a popup position indexes dList directly in the click
		// handler below.
		for (int i = 0; i < dList.size(); i++) {
			list.add(dList.get(i).getDepartmentname());
		}
		adapter = new MyspinnerAdapter(this, list);
		layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown, null);
		listViewPop = (ListView) layout.findViewById(R.id.listView);
		listViewPop.setAdapter(adapter);
		// Width is fixed at 400 px. Up to six entries wrap their content; more entries cap the
		// height at two fifths of the screen, e.g. 768 px on a 1920 px tall screen.
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(400);

		if (list.size() <= 6) {
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow.setHeight(ScreenUtil.getHeight(context) * 2 / 5);
		}
		// Setting a background drawable together with outside-touchable lets a tap outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		listViewPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before selectPid, which may open the next level's popup right away.
				popupWindow.dismiss();
				String name = dList.get(position).getDepartmentname();
				String id2 = dList.get(position).getDepartmentid();
				selectPid(id2);
				et.setText(name);
			}
		});
	}

	/**
	 * Drill-down step: picking id "5" collects every department whose pid is "5" and shows them in
	 * a new popup. When none match, the picked department is a leaf and becomes the filter.
	 */
	private void selectPid(String id) {
		endDepartmentList.clear();
		for (int i = 0; i < departmentList.size(); i++) {
			DepartMentInfo departMentInfo = departmentList.get(i);
			if (id.equals(departMentInfo.getPid())) {
				endDepartmentList.add(departMentInfo);
			}
		}
		if (endDepartmentList.size() > 0) {
			showWindow(first_ll, person_tv, endDepartmentList);
		} else {
			initCurrentUserId(id);
		}

	}

	private void initCurrentUserId(String p) {
		// "-1" is the "全部" entry and maps to an empty filter, so the list is not limited to one
		// department.
		if (p.equals("-1")) {
			searchdepart = "";
		} else {
			searchdepart = p;
		}
		doGetList();
	}

	/**
	 * 显示键盘
	 */
	private void showInput() {
		query.requestFocus();
		// The keyboard is requested 300 ms after focus, on the Timer's own thread, and that task
		// is also where imm is first assigned.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				// 显示键盘
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}

	// 将软键盘隐藏
	private InputMethodManager imm;

	private void hideInput() {
		// imm stays null until showInput's timer has run, so before that this call hides nothing.
		if (imm != null) {
			imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
		}
	}

	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<FieldManagerPhoneBook> {

		@Override
		@SuppressLint("DefaultLocale")
		public int compare(FieldManagerPhoneBook o1, FieldManagerPhoneBook o2) {

			// Stays 0 when both headers are empty, so such rows count as equal.
			int flag = 0;
			String py1 = o1.getHeader();
			String py2 = o2.getHeader();
			// 判断是否为空""
			if (isEmpty(py1) && isEmpty(py2)) {

			} else if (isEmpty(py1)) {
				// An empty header sorts before any non-empty one.
				flag = -1;
			} else if (isEmpty(py2)) {
				flag = 1;
			} else {
				String str1 = "";
				String str2 = "";
				try {
					// Only the first letter is compared: "zhang" against "li" gives "Z" versus
					// "L", a positive result, so "li" comes first. "li" and "lu" compare equal.
					str1 = o1.getHeader().toUpperCase().substring(0, 1);
					str2 = o2.getHeader().toUpperCase().substring(0, 1);
				} catch (Exception e) {
					System.out.println("某个str为\" \" 空");
				}

				flag = str1.compareTo(str2);
			}

			return flag;

		}

		private boolean isEmpty(String str) {
			// Whitespace-only headers count as empty too.
			return "".equals(str.trim());
		}
	}
}
