/*
 * Shows the selected departments as one horizontal row of grid cells ending in add and remove
 * controls, and reports taps to an OnPhoneBottomClickListener. The constructor inflates the
 * layout, then derives a cell width from the screen width and builds the adapter. Every data
 * change goes through the adapter and then initGridView, which resizes the grid so all cells stay
 * on one row. A tap on add goes to the listener, remove toggles delete mode, and in delete mode a
 * tap on a department removes it and hands it to the listener.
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
import com.dravetec.bean.DepartMentInfo;

import java.util.List;

public class ShowPhoneSelB_add_DepartMent extends LinearLayout implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private View view;
	private OnPhoneBottomClickListener onPhoneBottomClickListener;
	private PhoneBottomAdapter_add_DepartMent adapter;
	private int ITEM_WIDTH_480 = 67;
	private int ITEM_WIDTH_720 = 100;
	private int ITEM_WIDTH = ITEM_WIDTH_480;
	private int ITEM_SPACINF = 3;
	String  TAG = "ShowPhoneSelB_add_DepartMent";

	boolean bInitGridView = false;

	/**
	 * initView must run first, because initData looks up views inside the inflated layout.
	 */
	public ShowPhoneSelB_add_DepartMent(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initView();
		initData();
	}
	
	private void initData() 
	{   
		// Measuring with UNSPECIFIED gives the layout's natural width before it is attached.
		RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.relativeLayout1);
		int w = View.MeasureSpec.makeMeasureSpec(0,
				  View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				  View.MeasureSpec.UNSPECIFIED);
		rl.measure(w, h);
		int cellWidth = rl.getMeasuredWidth();

		DisplayMetrics dm = new DisplayMetrics(); 
	    WindowManager mgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
	    mgr.getDefaultDisplay().getMetrics(dm); 
	    
	    // five cells share the screen width left beside the measured layout
	    ITEM_WIDTH = (dm.widthPixels-cellWidth-ITEM_SPACINF*4)/5;
	    
		// The adapter must exist before initGridView, which sizes the grid from its count. For
		// example, a 720-pixel screen and a 100-pixel layout give (720 - 100 - 12) / 5 = 121
		// pixels per cell.
		adapter = new PhoneBottomAdapter_add_DepartMent();
		initGridView();
		gridView.setAdapter(adapter);
	}

	private void initGridView()
	{
		// One column per cell and a width of count*(width+spacing)-spacing keep every cell on one
		// row; 3 departments give count 5 and, at 121 pixels, 5*124-3 = 617.
		LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(adapter.getCount()*(ITEM_WIDTH+ITEM_SPACINF) - ITEM_SPACINF, LinearLayout.LayoutParams.WRAP_CONTENT);
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(ITEM_WIDTH);
		gridView.setHorizontalSpacing(ITEM_SPACINF);
		gridView.setStretchMode(GridView.NO_STRETCH);

		gridView.setNumColumns(adapter.getCount());

		gridView.setOnItemClickListener(this);
		gridView.setVisibility(View.VISIBLE);
	}

	private void initView() 
	{
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_phone_select_bottom, null);
		this.gridView = (GridView) view.findViewById(R.id.view_conf_select_bottom_gv);
		addView(view);
	}

	public void setOnConfBottomClickListener(OnPhoneBottomClickListener onConfBottomClickListener)
	{
		this.onPhoneBottomClickListener = onConfBottomClickListener;
	}
	
	/**
	 * Returns the adapter's own list, so changes made to it reach the grid.
	 */
	public List<DepartMentInfo> getListData(){
		if(adapter!=null){
			return adapter.getListData();
		}else{
			return null;
		}
	}

	/**
	 * Replaces rather than appends, since setDataList clears first, then resizes the grid for the
	 * new count.
	 */
	public boolean addListData(List<DepartMentInfo> listdata){
		Logger.e(TAG, "addListData:"+(listdata==null?0:listdata.size()));
		boolean ret = false;
		if(adapter!=null){
			adapter.setDataList(listdata);
			initGridView();
			showSelectNum();
			ret = true;
		}
		return ret;
	}
	
	/**
	 * The grid is resized only when an entry was actually removed.
	 */
	public boolean deleteData(String userid){
		if(adapter!=null && adapter.deleteList(userid)){
			initGridView();
			showSelectNum();
			return true;
		}
		return false;
	}

	private void showSelectNum(){
		if(adapter==null || adapter.getCount()==0)
			return;
		String countstr = "("+adapter.getCount()+")";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored until a listener is set.
		if(onPhoneBottomClickListener != null){

			// With n departments position n is add and n+1 is remove; an empty list puts add at 0.
			if(position ==  adapter.getListData().size()){
				// add
				System.out.println("+");
				Logger.e(TAG, "OnClickAdd");
				onPhoneBottomClickListener.onClickBottomAdd();
			}
			else if (position == (adapter.getListData().size()+1)){

				adapter.setStatus();
			} else{
				// Outside delete mode a tap on a department does nothing.
				if(adapter.getStatus() == PhoneBottomAdapter_add_DepartMent.delbtn_show){
					DepartMentInfo info = adapter.getListData().get(position);
					if (info != null) {
						// Removal happens before the callback, so the listener sees the updated
						// selection.
						deleteData(info.getDepartmentid());
						onPhoneBottomClickListener.onClickBottomItem(info);

                        // Once the last department is gone the count drops to 1 and delete mode is
                        // switched off, so a later selection starts without badges.
                        if ((adapter.getCount() == 1) && (adapter.getStatus() == PhoneBottomAdapter_add_DepartMent.delbtn_show)) {
							adapter.setStatus();
						}
					}
				}
			}

		}
	}
	/**
	 * Callbacks to the host: a department removed in delete mode, or a tap on the add cell.
	 */
	public interface OnPhoneBottomClickListener{
		public void onClickBottomItem(DepartMentInfo deptInfo);
		public void onClickBottomAdd();
	}
}
