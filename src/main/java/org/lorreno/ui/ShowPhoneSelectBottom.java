/*
 * Shows the chosen phone-book entries as one horizontal row of fixed-width GridView cells, and
 * hides the grid while the list is empty. The constructor inflates the layout, then sizes cells
 * from the screen width minus relativeLayout1's measured width before creating the adapter.
 * addData and deleteData rebuild the grid only when the adapter reports a change. Any tap at or
 * beyond the data positions toggles delete status. An entry tap in that status removes the entry
 * and reports it through the single listener method.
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

import com.alrorio.R;
import com.dravetec.bean.PhoneBookInfo;

import java.util.List;

public class ShowPhoneSelectBottom extends LinearLayout implements AdapterView.OnItemClickListener{
	private View view;
	private GridView gridView;
	private PhoneBottomAdapter_add_PhoneBook adapter;
	private OnPhoneBottomClickListener onPhoneBottomClickListener;
	
	private int ITEM_WIDTH_480=67;
	private int ITEM_WIDTH_720=100;
	private int ITEM_WIDTH =ITEM_WIDTH_480;
	private int ITEM_SPACINF =3;
	public final static String updateflag="updateselflag";


	
	public ShowPhoneSelectBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		initData();
	}
	
	public List<PhoneBookInfo> getListPersonData(){
		// There is no null check; the adapter exists once the constructor has finished.
		return adapter.getListData();
	}
	private void initData() {
		RelativeLayout relativeLayout=(RelativeLayout) view.findViewById(R.id.relativeLayout1);
		// The bar is not laid out yet, so it is measured with UNSPECIFIED specs to get its natural
		// width.
		relativeLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int cell_width =relativeLayout.getMeasuredWidth();

		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager manager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);  
		
		// Screen width minus the bar, minus four 3 px gaps, divided by five; for example, 480 px
		// with an 80 px bar gives (480 - 80 - 12) / 5 = 77.
		ITEM_WIDTH = (dm.widthPixels - cell_width-ITEM_SPACINF*4)/5;
		adapter = new PhoneBottomAdapter_add_PhoneBook();
		initGridView();
		gridView.setAdapter(adapter);
	}
	private void initGridView() {
		// The width covers exactly count cells and count - 1 gaps: 3 cells of 77 px give 3 * 80 -
		// 3 = 237 px.
		LayoutParams params = new LayoutParams(adapter.getCount()*(ITEM_WIDTH+ITEM_SPACINF)-ITEM_SPACINF, LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(ITEM_WIDTH);
		gridView.setHorizontalSpacing(ITEM_SPACINF);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(adapter.getCount());
		gridView.setOnItemClickListener(this);
		// The visibility depends on the data list size, not on getCount, so an empty selection
		// hides the whole row.
		if(adapter.getListData().size()==0){
			gridView.setVisibility(View.GONE);
		}else{
			gridView.setVisibility(View.VISIBLE);
		}

	}
	private void initView() {
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_phone_select_bottom, null);
		gridView=(GridView) view.findViewById(R.id.view_conf_select_bottom_gv);
		this.addView(view);
	}
	public void setOnConfBottomClickListener(OnPhoneBottomClickListener onConfBottomClickListener) {
		this.onPhoneBottomClickListener=onConfBottomClickListener;
	}
	public boolean addData(PhoneBookInfo phoneinfo)
	{
		// The grid is resized only when addList returns true.
		if(adapter != null && adapter.addList(phoneinfo))
		{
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
	public void dataChange(){
		if (adapter!=null) {
			// This only redraws cells; the grid's width and column count stay as initGridView last
			// set them.
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onPhoneBottomClickListener != null) {
			// The cells past the data list (add and remove) toggle delete mode.
			if (position >= adapter.getListData().size()) {
				adapter.setStatus();
			
			} else {
				// Entries are removed only in delete status; other taps are ignored.
				if (adapter.getStatus() == adapter.delbtn_show) {
					PhoneBookInfo phoneinfo = adapter.getListData().get(position);
					if (phoneinfo != null) {
						deleteData(phoneinfo.getUserid());
						onPhoneBottomClickListener.onClickBottomItem(phoneinfo);
						// deleteData has already run, so this count is the one after the removal.
						if (adapter.getCount() == 1&& adapter.getStatus() == adapter.delbtn_show) 
						{
							adapter.setStatus();
						} 
					}

				}
			}
		}
	}
	public interface OnPhoneBottomClickListener{
		public void onClickBottomItem(PhoneBookInfo phoneinfo);
	}
	


	
}
