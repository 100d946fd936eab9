/*
 * Displays a company phone book as departments on the left and people on the right, and in most
 * modes lets the user pick people or departments. The result is posted over EventBus before the
 * screen finishes. onCreate sends an asynchronous department request. Its handler,
 * onRspSysDepartmentList, fills the left list, applies the preselection passed in the intent
 * through initData, drops those extras and loads people from SQLite through initPhoneData. Each
 * onResume reruns initData and initPhoneData, rewires the list listeners, shows or hides the
 * bottom bar by mode and restores the right list's scroll position saved in onPause. The right
 * adapters all share checkedChildren, and people-selection modes return the bottom bar's content
 * on OK.
 */
package com.dravetec.activity.addr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.Sidebar;
import com.zalrador.widget.SlidingMenu;
import com.alrorio.R;
import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.lorreno.ui.ShowPhoneSelectBottom;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*选择通讯录*/
public class SelectPhoneBookActivity extends BaseActivity implements
		ShowPhoneSelectBottom.OnPhoneBottomClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Mode values arrive through the "mode" intent extra and are handed to both list adapters.
	 * Here MODE_NOT_TO_CHOOSE and MODE_SINGLE_DEPARTMENT hide the bottom bar, and
	 * MODE_SINGLE_DEPARTMENT also returns checked departments. MODE_SINGLE_PHONEBOOK reads
	 * preselected people from the intent.
	 */
	public static final int MODE_NOT_TO_CHOOSE = 0; // 不选择
	public static final int MODE_MULTI_SELECT = 1; // 多选模式
	public static final int MODE_SINGLE_SELECT = 2; // 单选模式
	public static final int MODE_SINGLE_DEPARTMENT = 3;
	public static final int MODE_SINGLE_PHONEBOOK = 4;

	/**
	 * The initializer is overwritten in onCreate, and a missing extra yields MODE_NOT_TO_CHOOSE,
	 * not multi-select.
	 */
	private int mode = MODE_MULTI_SELECT; // 选择模式

	private ListView lv_left, lv_right; // 左侧listview, 右侧listview
	private SlidingMenu mMenu; // 侧滑控件
	private ShowPhoneSelectBottom view_selectBottom;
	private Sidebar sidebar;
	private TextView tv_title; // 右侧标题
	private RelativeLayout iv_add;
	private ImageButton button_cancel, button_ok;
	/**
	 * Holds a synthetic "全部" entry with id "-1" first, then only the departments whose pid is "0".
	 * departmentList keeps every department, so selectPid can find children.
	 */
	private List<DepartMentInfo> listDataLeft; // 左侧数据
	private List<DepartMentInfo> departmentList = new ArrayList<DepartMentInfo>(); // 所有部门
	/**
	 * Replaced by a fresh SQLite query in every initPhoneData, so check flags must be reapplied by
	 * updateSelRightData each time.
	 */
	private List<PhoneBookInfo> ListPhoneBookAll = new ArrayList<PhoneBookInfo>(); // 所有部门通讯录
	private List<DepartMentInfo> m_seldepartmentlist; // 需要选中的
	private List<PhoneBookInfo> m_selphonebooklist; // 需要选中的
	private Button btn_title_right;
	private PhoneBookAdapterLeft myAdapterLeft;
	private PhoneBookAdapterRight myAdapterRight;
	/**
	 * Every PhoneBookAdapterRight is built with this same list of user ids. A selection therefore
	 * survives switching departments, and the contains check in updateSelRightData keeps the
	 * bottom bar free of duplicates.
	 */
	private List<String> checkedChildren = new ArrayList<String>();
	private LinearLayout layout, top_ll;
	private MyspinnerAdapter adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	private int rightPostion = 0, cacheRightPostion = 0;
	/**
	 * Parallel lists rebuilt by selectPid, where index i of a name shown in the popup matches
	 * index i of the id.
	 */
	private List<String> departIdList = new ArrayList<String>();
	private List<String> departNameList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate");
		setContentView(R.layout.activity_sel_phonebook);
		listDataLeft = new ArrayList<DepartMentInfo>();
		
		// The reply arrives later through the EventBus subscriber, so the left list stays empty
		// until then.
		getSysDepartmentList();
		
		mode = getIntent().getIntExtra("mode", MODE_NOT_TO_CHOOSE);
		initView();
	}
	
	public void showPhoneBookView(){
		// Both hiding modes first close the side menu. In single-department mode the toggle below
		// then switches it from that closed state, and the top bar with the cancel and OK buttons
		// is shown.
		if(mode==MODE_NOT_TO_CHOOSE||mode==MODE_SINGLE_DEPARTMENT)
		{
			view_selectBottom.setVisibility(View.GONE);
			view_selectBottom.setOnClickListener(null);
			//关闭侧滑
			mMenu.closeMenu();
		}
		else
		{
			view_selectBottom.setVisibility(View.VISIBLE);
		}
		if(mode==MODE_SINGLE_DEPARTMENT)
		{
			view_selectBottom.setVisibility(View.GONE);
			view_selectBottom.setOnClickListener(null);
			mMenu.toggle();//切换侧滑
			top_ll.setVisibility(View.VISIBLE);
		}
	}
	
	private void initData()
	{
		// The only mode that reads preselected people; updateSelRightData applies them later
		// against the full list.
		if(mode==MODE_SINGLE_PHONEBOOK)
		{
			//更新界面通讯录
			m_selphonebooklist = (List<PhoneBookInfo>) getIntent().getSerializableExtra(CommKey.key_data);
		}
		else if(mode==MODE_SINGLE_DEPARTMENT)
		{
			//更新界面部门
			String selall = getIntent().getStringExtra(CommKey.key_type);
			// A key_type of "-1" means everything was selected: every left entry, the "全部" entry
			// included, gets checked.
			if(selall!=null&&selall.equals("-1"))
			{
				if(m_seldepartmentlist!=null)
				{
					Logger.e(TAG, "initData  depart -1");
				}
				for(int i=0;i<listDataLeft.size();i++)
				{
					DepartMentInfo departMentInfo = listDataLeft.get(i);
					if(departMentInfo!=null){
						departMentInfo.setbCheck(true);
						listDataLeft.set(i, departMentInfo);
					}
				}
			}else{
				// Matching is by department id against listDataLeft, which holds only top-level
				// departments. A preselected id "7" checks entry "7" if it is top-level, and
				// preselected child departments match nothing.
				m_seldepartmentlist  = (List<DepartMentInfo>) getIntent().getSerializableExtra(CommKey.key_data);
				if(m_seldepartmentlist!=null)
				{
					Logger.e(TAG, "initData:"+m_seldepartmentlist.size());
					for(int i=0;i<m_seldepartmentlist.size();i++)
					{
						DepartMentInfo departMentInfo = m_seldepartmentlist.get(i);
						for(int j=0;j<listDataLeft.size();j++)
						{
							DepartMentInfo temp = listDataLeft.get(j);
							if(departMentInfo.getDepartmentid().equals(temp.getDepartmentid()))
							{
								temp.setbCheck(true);
								listDataLeft.set(j, temp);
							}
						}
					}
				}
			}
		}
	}

	private void initView() {
		lv_right = (ListView) findViewById(R.id.lv_right);
		lv_left = (ListView) findViewById(R.id.lv_left);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		
		// 初始化侧滑控件
		mMenu = (SlidingMenu) findViewById(R.id.ll_selphone);

		// 底部选中的
		view_selectBottom = (ShowPhoneSelectBottom) findViewById(R.id.activity_select_bottom_view);
		view_selectBottom.setOnConfBottomClickListener(this);
		
		//确定或者取消
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_ok = (ImageButton) findViewById(R.id.button_ok);
		button_cancel.setOnClickListener(this);
		button_ok.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);

		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		iv_add = (RelativeLayout) findViewById(R.id.iv_add);

		sidebar = (Sidebar) findViewById(R.id.sidebar);
		// Binds the index sidebar to the right list so it can scroll the people list.
		sidebar.setListView(lv_right, 3);
		//根据不同的模式，显示或隐藏按钮
		if(mode==MODE_NOT_TO_CHOOSE){
			btn_title_right.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
		}else{
			btn_title_right.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
		}
		// The add button only checks the login role; roles other than "1" and "2" get a
		// no-permission toast.
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginRole = MyApplication.getInstance().getLoginRole();
				if(loginRole.equals("1") || loginRole.equals("2")){
					
				}else{
					ToastUtil.showMessage(context, "没有操作权限");
				}
			}
		});
	}

	/**
	 * Rebuilds both adapters. The left one is highlighted at position 0, which is the "全部" entry
	 * once departments are loaded.
	 */
	private void initPhoneData(){
		// 初始化左侧部门通讯录
		myAdapterLeft = new PhoneBookAdapterLeft(this, listDataLeft,mode);
		lv_left.setAdapter(myAdapterLeft);
		myAdapterLeft.setCurrentID(0);
		myAdapterLeft.notifyDataSetChanged();

		// 初始化右侧所有通讯录
		ListPhoneBookAll = SQLiteManager.getInstance().getPhoneBookList("", "");
		// Must run before the adapter is built so check flags and bottom bar entries exist.
		// Sorting afterwards keeps the flags because they live on the objects.
		updateSelRightData();
		Collections.sort(ListPhoneBookAll, new PinyinComparator() {
		});
		myAdapterRight = new PhoneBookAdapterRight(this,
				R.layout.item_phonebook_right, ListPhoneBookAll, mode,
				checkedChildren);
		lv_right.setAdapter(myAdapterRight);
		myAdapterRight.notifyDataSetChanged();

		// The title shows the number of people in the list currently displayed.
		tv_title.setText("企业通讯录(" + ListPhoneBookAll.size() + ")");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		initPhoneData();
		onItemCLick();
		showPhoneBookView();
		// Restores the offset saved in onPause; on the first resume index and top are still 0, so
		// the list starts at its top.
		lv_right.setSelectionFromTop(index, top);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the first visible row and its pixel offset. With no child views, getChildAt(0) is
		// null and the offset falls back to 0.
		index = lv_right.getFirstVisiblePosition();
		vv = lv_right.getChildAt(0);
		top = (vv == null) ? 0 : vv.getTop();
	}
		
	private void updateSelRightData()
	{
		// For each preselected person, marks every entry with the same user id as checked. The
		// first time an id is seen, it is added to checkedChildren and to the bottom bar. For a
		// preselection [u1, u1], u1 is checked and shown once.
		if(m_selphonebooklist!=null)
		{
			Logger.e(TAG, "initPhoneData right sel size:"+m_selphonebooklist.size());
			for (int i = 0; i < m_selphonebooklist.size(); i++) {
				PhoneBookInfo phoneBookInfo = m_selphonebooklist.get(i);
				for(int j=0;j<ListPhoneBookAll.size();j++)
				{
					PhoneBookInfo temp = ListPhoneBookAll.get(j);
					if (phoneBookInfo.getUserid().equals(temp.getUserid())) {
						temp.setbCheck(true);
						ListPhoneBookAll.set(j, temp);
					}
				}
				if (!checkedChildren.contains(phoneBookInfo.getUserid())) {
					checkedChildren.add(phoneBookInfo.getUserid());
					addBottomData(phoneBookInfo);
				}
			}
		}
	}
	
	/**
	 * Only builds a new right adapter and retitles the screen; callers must set it on lv_right
	 * themselves. "-1" shows everyone. Any other id keeps people whose departmentid equals it
	 * exactly, so a parent id does not pull in people of its child departments.
	 */
	private void updateDataByDepart(String departid)
	{
		List<PhoneBookInfo> info = new ArrayList<PhoneBookInfo>();
		Logger.e(TAG, "updateDataByDepart departid:"+departid+"  allsize:"+ListPhoneBookAll.size());
		if(ListPhoneBookAll!=null){
			if (!departid.equals("-1")) {
				for(int i=0;i<ListPhoneBookAll.size();i++){
					PhoneBookInfo temp = ListPhoneBookAll.get(i);
					if(temp.getDepartmentid().equals(departid))
					{
						info.add(temp);
					}
				}
				Logger.e(TAG, "updateDataByDepart department phonebook size:"+info.size());
				Collections.sort(info, new PinyinComparator() {});
				myAdapterRight = new PhoneBookAdapterRight(this,R.layout.item_phonebook_right, info, mode,checkedChildren);
				Logger.e(TAG, "updateDataByDepart phonebookAll size:"+ListPhoneBookAll.size());
				tv_title.setText("企业通讯录(" + info.size() + ")");
			} else {
				Collections.sort(ListPhoneBookAll, new PinyinComparator() {});
				myAdapterRight = new PhoneBookAdapterRight(this,R.layout.item_phonebook_right, ListPhoneBookAll, mode,checkedChildren);
				tv_title.setText("企业通讯录(" + ListPhoneBookAll.size() + ")");
			}
		}
	}

	// 底部增加选中的人
	public void addBottomData(final PhoneBookInfo phoneBookInfo) {
		Logger.e(TAG, "addBottomData:"+phoneBookInfo.getUsername());
		view_selectBottom.addData(phoneBookInfo);
	}

	// 获取底部选中控件
	public ShowPhoneSelectBottom getBottomView() {
		return view_selectBottom;
	}

	/**
	 * Finds departments whose pid equals the tapped id. If department "3" has children "5" and
	 * "6", a popup lists their names, and the right list stays cleared until one is picked. With
	 * no children, the right list is filtered to id "3" at once.
	 */
	private void selectPid(String id) {
		departIdList.clear();
		departNameList.clear();
		for (int i = 0; i < departmentList.size(); i++) {
			DepartMentInfo departMentInfo = departmentList.get(i);
			if (id.equals(departMentInfo.getPid())) {
				departIdList.add(departMentInfo.getDepartmentid());
				departNameList.add(departMentInfo.getDepartmentname());
			}
		}
		if (departNameList.size() > 0) {
			showWindow(iv_add, departNameList);
		} else {
			updateDataByDepart(id);
			lv_right.setAdapter(myAdapterRight);
			myAdapterRight.notifyDataSetChanged();
		}
	}

	private void onItemCLick() {
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 左侧
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Clears the right list first so people from the previous
								// department are not shown while the popup is open.
								lv_right.setAdapter(null);
								myAdapterLeft.setCurrentID(position);
								myAdapterLeft.notifyDataSetChanged();
								ListView listView = (ListView) parent;
								DepartMentInfo departMentInfo = (DepartMentInfo) listView
										.getItemAtPosition(position);
								selectPid(departMentInfo.getDepartmentid());
							}
						});
		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 右侧

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								ListView listView = (ListView) parent;
								PhoneBookInfo phoneBookInfo = (PhoneBookInfo) listView
										.getItemAtPosition(position);
								// Records the last tapped row; tapping opens the person's details
								// instead of toggling selection.
								rightPostion = position;
								if (phoneBookInfo != null) {
									Intent intent = new Intent(
											SelectPhoneBookActivity.this,
											FriendsDetailActivity.class);
									intent.putExtra(CommKey.key_userid,
											phoneBookInfo.getUserid());
									// Marks the detail screen as opened from the phone book,
									// alongside the user id.
									intent.putExtra("phone_book", "1");
									startActivity(intent);
								}
							}
						});
	}

	/**
	 * 侧滑
	 * 
	 * @param view
	 */
	public void onClickSlide(View view) {
		mMenu.toggle();
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void onClickBack(View view) {
		finish();
	}
	
	/**
	 * 确定
	 * 
	 * @param view
	 */
	public void onClickOK(View view) {
		if(mode==MODE_SINGLE_DEPARTMENT)
		{
			// Department mode reads the checked flags back from the left adapter, and a null list
			// ends the click without finishing.
			listDataLeft = myAdapterLeft.getListData();
			if (listDataLeft == null) {
				return;
			}
			List<DepartMentInfo> postDepartments = new ArrayList<DepartMentInfo>();
			for (int i = 0; i < listDataLeft.size(); i++) {
				DepartMentInfo departMentInfo = listDataLeft.get(i);
				// A checked "全部" entry wins: for [-1 checked, 3, 7 checked], index 0 is removed
				// and the remaining [3, 7] are posted with tag "all", whether or not each is
				// checked.
				if (departMentInfo.isbCheck()&&departMentInfo.getDepartmentid().equals("-1")) {
					listDataLeft.remove(i);
					EventBus.getDefault().post(listDataLeft, "all");
					finish();
					return;
				}
				if (departMentInfo.isbCheck()) {
					postDepartments.add(departMentInfo);
				}
			}
			Logger.e(TAG, "onClickOK list:"+postDepartments.size());

			// Otherwise only checked departments are posted, under the same "updateselflag" tag
			// that people-selection modes use.
			EventBus.getDefault().post(postDepartments, "updateselflag");
		}else if(mode!=MODE_NOT_TO_CHOOSE)
		{
			// In the modes that choose people the result is whatever the bottom bar holds, not the
			// check flags in the lists.
			List<PhoneBookInfo> phoneLists = view_selectBottom.getListPersonData();
			EventBus.getDefault().post(phoneLists, "updateselflag");
		}
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// 底部选中数据点击
	@Override
	public void onClickBottomItem(PhoneBookInfo phoneBookInfo) {
		Logger.e(TAG, "onClickBottomItem");
		if(phoneBookInfo!=null)
		{
			Logger.e(TAG, "onClickBottomItem phonebook name:"+phoneBookInfo.getUsername());	
			// Forwards the tapped bottom entry to whichever right adapter is current, which may be
			// a filtered department view.
			myAdapterRight.updateItemCheck(phoneBookInfo);
		}
	}


	/**
	 * Scroll state of the right list, written in onPause and read in onResume.
	 */
	private View vv;
	private int index;
	private int top;

	@Override
	public void onClick(View view) {
		// The image buttons act only in single-department mode, where OK repeats onClickOK's
		// department logic. In other modes both buttons do nothing.
		if(view==button_cancel)
		{
			if(mode==MODE_SINGLE_DEPARTMENT)
			{
				//取消
				finish();
			}
		}else if(view==button_ok){
			if(mode==MODE_SINGLE_DEPARTMENT)
			{
				listDataLeft = myAdapterLeft.getListData();
				if (listDataLeft == null) {
					return;
				}
				List<DepartMentInfo> postDepartments = new ArrayList<DepartMentInfo>();
				for (int i = 0; i < listDataLeft.size(); i++) {
					DepartMentInfo departMentInfo = listDataLeft.get(i);
					if (departMentInfo.isbCheck()&&departMentInfo.getDepartmentid().equals("-1")) {
						listDataLeft.remove(i);
						EventBus.getDefault().post(listDataLeft, "all");
						finish();
						return;
					}
					if (departMentInfo.isbCheck()) {
						postDepartments.add(departMentInfo);
					}
				}
				Logger.e(TAG, "onClickOK list:"+postDepartments.size());
				EventBus.getDefault().post(postDepartments, "updateselflag");
			finish();
			}
		}
	}
	
	/*********
	 * 获取所有部门
	 ********/
	private void getSysDepartmentList() {
		// Sends a GET with empty parameters; the response is delivered by EventBus under the tag
		// given as the last argument, which matches the subscriber below.
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(SelectPhoneBookActivity.this,
				"/department/", params,
				"/department/SelectPhoneBookActivity");
	}

	@Subscriber(tag = "/department/SelectPhoneBookActivity")
	private void onRspSysDepartmentList(HttpRspObject rspObj) {
		// The loading dialog is dismissed on both success and error replies.
		DialogLoading.getInstance().dimissLoading();
		// Status "0" is treated as success; any other status only shows the server's error
		// message.
		if (rspObj.getStatus().equals("0")) {
			listDataLeft.clear();
			departmentList.clear();
			Logger.e(TAG, "onRspSysDepartmentList:"
					+ rspObj.getRspObj());
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> map = (List<Map<String, Object>>) (((Map<String, Object>) rspObj.getRspObj())
					.get("data"));
			// The synthetic "全部" entry is always first, so "-1" selects every person elsewhere in
			// this class.
			DepartMentInfo departMentInfo = new DepartMentInfo();
			departMentInfo.setDepartmentid("-1");
			departMentInfo.setDepartmentname("全部");
			departMentInfo.setbCheck(false);
			listDataLeft.add(departMentInfo);

			if (map != null) {
				for (int i = 0; i < map.size(); i++) {
					departMentInfo = new DepartMentInfo();
					// String.valueOf turns a missing key into the text "null". A department
					// without pid is then not top-level, but it still goes into departmentList.
					String pid = String.valueOf(map.get(i).get("pid"));
					String name = String.valueOf(map.get(i).get("name"));
					String id = String.valueOf(map.get(i).get("id"));
					// 初始化未选择
					departMentInfo.setbCheck(false);
					departMentInfo.setDepartmentid(id);
					departMentInfo.setPid(pid);
					departMentInfo.setDepartmentname(name);
					if (pid.equals("0")) {
						listDataLeft.add(departMentInfo);
					}
					departmentList.add(departMentInfo);
				}
			}else{
				// Without data the left list keeps only "全部", and no preselection or phone data is
				// loaded here.
				return;
			}
			// 获取部门成功，加载通讯录
			initData();
			// The preselection is taken once; later resumes keep what the user has changed since.
			getIntent().removeExtra(CommKey.key_data);
			getIntent().removeExtra(CommKey.key_type);
			// Phone data is loaded only after the left list exists, so the left adapter shows the
			// fetched departments.
			initPhoneData();
		} else {
			ToastUtil.showMessage(SelectPhoneBookActivity.this,
					rspObj.getErrMsg());
		}
	}
	
	/**
	 * The empty-list toast fires only for a non-null empty list, and selectPid calls this only
	 * with at least one name.
	 */
	public void showWindow(View v,List<String> list){
		if(list!=null&&list.size()==0){
			ToastUtil.showMessage(context,"没有选择项");
		}else{
			adapter = new MyspinnerAdapter(SelectPhoneBookActivity.this,list);
			layout = (LinearLayout) LayoutInflater.from(SelectPhoneBookActivity.this).inflate(R.layout.mypinner_dropdown,null);
			listView = (ListView) layout.findViewById(R.id.listView);
			listView.setAdapter(adapter);
			popupWindow = new PopupWindow(v);
			popupWindow.setWidth(400);
			// Up to six entries wrap their height; more are capped at two fifths of the screen
			// height, for example 768 pixels on a 1920-pixel screen.
			if(list.size()<=6){
				popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			}else{
				popupWindow.setHeight(ScreenUtil.getHeight(context)*2/5);
			}
			// Setting a background drawable together with outside-touchable and focusable lets a
			// tap outside the popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			popupWindow.showAtLocation(v, Gravity.CENTER , 0, 0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position indexes departIdList because the adapter was built from
					// departNameList, filled in the same loop.
					String string = departIdList.get(position);
					updateDataByDepart(string);
					lv_right.setAdapter(myAdapterRight);
					myAdapterRight.notifyDataSetChanged();
					popupWindow.dismiss();
					// A new popup is created on the next selectPid.
					popupWindow = null;
				}
			});
		}
	}

	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<PhoneBookInfo> {

		@Override
		@SuppressLint("DefaultLocale")
		public int compare(PhoneBookInfo o1, PhoneBookInfo o2) {
			int flag = 0;
			String py1 = o1.getHeader();
			String py2 = o2.getHeader();
			if (isEmpty(py1) && isEmpty(py2)) {
				flag = 0;
			} else if (isEmpty(py1)) {
				flag = -1;
			} else if (isEmpty(py2)) {
				flag = 1;
			} else {
				String str1 = "";
				String str2 = "";
				try {
					str1 = o1.getHeader().toUpperCase().substring(0, 1);
					str2 = o2.getHeader().toUpperCase().substring(0, 1);
				} catch (Exception e) { 
					// 某个str为“ ” 空
					System.out.println("某个str为\" \" 空");
				}
				// Comparing one-letter strings gives the character difference, for example "B"
				// against "A" gives 1.
				flag = str1.compareTo(str2);
			}
			return flag;
		}

		/** 是否为空判断 */
		private boolean isEmpty(String str) {
			// Whitespace-only headers count as empty because the text is trimmed first.
			return "".equals(str.trim());
		}
	}

}
