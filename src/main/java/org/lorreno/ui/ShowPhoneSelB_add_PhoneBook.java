/*
 * Shows the selected phone-book entries as one horizontal row of fixed-width cells in a GridView,
 * inside a bottom bar this view inflates itself. The constructor inflates the layout, measures
 * relativeLayout1 and the screen to size each cell, then creates the adapter and configures the
 * grid. addListData and deleteData change the adapter's data and re-run initGridView so the grid's
 * width and column count follow the adapter's count. Taps on the two positions right after the
 * data either hand the add tap to the listener or toggle the adapter's status. Taps on entries
 * remove and report them only while that status is delbtn_show.
 */
package org.lorreno.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalrador.utils.Logger;
import com.alrorio.R;
import com.dravetec.bean.PhoneBookInfo;

import java.util.List;

public class ShowPhoneSelB_add_PhoneBook extends LinearLayout implements AdapterView.OnItemClickListener{
	private View view;
	private GridView gridView;
	private PhoneBottomAdapter_add_PhoneBook adapter;
	private OnPhoneBottomClickListener onPhoneBottomClickListener;
	
	private int ITEM_WIDTH_480=67;
	private int ITEM_WIDTH_720=100;
	/**
	 * Only a starting value; initData overwrites it from the screen width before the grid is
	 * configured.
	 */
	private int ITEM_WIDTH =ITEM_WIDTH_480;
	private int ITEM_SPACINF =3;
	String TAG = "ShowPhoneSelB_add_PhoneBook";
	
	boolean bInitGridView = false;
	
	/**
	 * initView must run first, because initData reads view and gridView, which initView sets.
	 */
	public ShowPhoneSelB_add_PhoneBook(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
		// The field initializer for instance runs before this constructor body, so this assignment
		// is the value the callbacks pass on.
		instance = this;
	}

	private void initData() {
		RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayout1);
		// The layout is not attached yet, so an UNSPECIFIED measure is the only way to get its
		// natural width here.
		relativeLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int cell_width =relativeLayout.getMeasuredWidth();
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager manager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);  
		// Five cells and four gaps share the width left beside relativeLayout1; for example, with
		// 720 px and a 100 px cell: (720 - 100 - 12) / 5 = 121 after integer division.
		ITEM_WIDTH = (dm.widthPixels - cell_width-ITEM_SPACINF*4)/5;
		adapter = new PhoneBottomAdapter_add_PhoneBook();
		initGridView();
		gridView.setAdapter(adapter);
	}
	private void initGridView() {
		// Gives the grid the exact width of its cells plus the gaps between them, so with 4 cells
		// of 121 px it is 4 * 124 - 3 = 493 px.
		LayoutParams params = new LayoutParams(adapter.getCount()*(ITEM_WIDTH+ITEM_SPACINF)-ITEM_SPACINF, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(ITEM_WIDTH);
		gridView.setHorizontalSpacing(ITEM_SPACINF);
		gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per cell keeps every cell in a single row.
		gridView.setNumColumns(adapter.getCount());
		gridView.setOnItemClickListener(this);
		gridView.setVisibility(View.VISIBLE);
	}
	private void initView() {
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_phone_select_bottom, null);
		gridView=(GridView) view.findViewById(R.id.view_conf_select_bottom_gv);
		this.addView(view);
	}
	public void setOnConfBottomClickListener(OnPhoneBottomClickListener onConfBottomClickListener) {
		this.onPhoneBottomClickListener=onConfBottomClickListener;
	}
	
	public List<PhoneBookInfo> getListData()
	{
		return adapter!= null?adapter.getListData():null;
	}
	public boolean addListData(List<PhoneBookInfo> list)
	{
		Logger.e(TAG, "addListData:"+ ((list == null)?0:list.size()));
		if(adapter != null)
		{
			adapter.setDataList(list);
			// The count may have changed, so width and column count are recomputed.
			initGridView();
			showSelectNum();
			return true;
		}

		return false;
	}
	public boolean deleteData(String userid)
	{
		if(adapter != null && adapter.deleteList(userid))
		{
			initGridView();
			showSelectNum();
			return true;
		}
		return false;
	}
	
	
	private void showSelectNum() {
		if(adapter !=null && adapter.getCount()!=0){
			String countString="("+adapter.getCount()+")";
		}
	}
	ShowPhoneSelB_add_PhoneBook instance = null;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onPhoneBottomClickListener != null) {
			// The first position past the data is the add cell.
			if (position == adapter.getListData().size()) {
				// 点击加号
				System.out.println("+");
				Logger.e(TAG, "OnClickAdd");
				onPhoneBottomClickListener.onClickBottomAdd(instance);
			} else if (position == adapter.getListData().size() + 1) {
				// The next position toggles the adapter's status, switching delete mode on or off.
				adapter.setStatus();
			
			} else {
				// Outside delete status, taps on entries do nothing.
				if (adapter.getStatus() == PhoneBottomAdapter_add_PhoneBook.delbtn_show) {
					PhoneBookInfo phoneinfo = adapter.getListData().get(position);
					if (phoneinfo != null) {
						deleteData(phoneinfo.getUserid());
						onPhoneBottomClickListener.onClickBottomItem(instance,phoneinfo);
						// The count is read after deleteData, so it already reflects the removal.
						if (adapter.getCount() == 1&& adapter.getStatus() == PhoneBottomAdapter_add_PhoneBook.delbtn_show) 
						{
							adapter.setStatus();
						} 
					}

				}
			}
		}
	}
	public interface OnPhoneBottomClickListener{
		public void onClickBottomAdd(ShowPhoneSelB_add_PhoneBook showPhoneAll);
		public void onClickBottomItem(ShowPhoneSelB_add_PhoneBook showPhoneAll,PhoneBookInfo phoneinfo);
	}
	
}
