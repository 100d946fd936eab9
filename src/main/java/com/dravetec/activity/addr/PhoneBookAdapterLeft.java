/*
 * Binds department rows to a list view. Each row shows a name, a highlight when its position
 * equals currentID, and, in two selection modes, a checkbox tied to the department's check flag.
 * Checkbox clicks reach the row's ViewHolder, which either writes the flag for that department or,
 * for the row with department id "-1", sets it on every department and redraws. The flags live on
 * the department objects themselves, so the caller sees changes through its own list and through
 * getListData.
 */
package com.dravetec.activity.addr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.utils.Logger;
import com.alrorio.R;
import com.dravetec.bean.DepartMentInfo;

import java.util.ArrayList;
import java.util.List;

class PhoneBookAdapterLeft extends BaseAdapter {
	
	private Activity activity;
	private List<DepartMentInfo> listData;
	int currentID = 0; //当前选中的id
	private String TAG = "PhoneBookAdapterLeft";
	private int mode = 0;//1和3模式显示部门复选框
	
	/**
	 * One holder per inflated row, reused when the row is recycled; position and info are
	 * rewritten on every bind, so a click always acts on the department the row currently shows.
	 */
	public class ViewHolder implements View.OnClickListener{
		TextView tv_name;
		CheckBox checkBox;
		View v_leftbg;
		RelativeLayout rl_item;
		int position;
		DepartMentInfo info;
		@Override
		public void onClick(View view) {
			Logger.e(TAG, "onClick departname:"+info.getDepartmentname()+"   id:"+info.getDepartmentid());
			// The department with id "-1" acts as select-all: its checkbox pushes its new state to
			// every row, while any other checkbox updates only its own department.
			if (view==checkBox && info.getDepartmentid().equals("-1")) {
				//全部选中或取消选中
				doCheckDepart_All(checkBox.isChecked() );
				
			}else if (view==checkBox) {
				DepartMentInfo info=listData.get(position);
				info.setbCheck(checkBox.isChecked());
				listData.set(position, info);
							
			}
			
		}
	}
	public PhoneBookAdapterLeft(Activity activity,List<DepartMentInfo> list,int tmpmode){
		this.listData = list;
		this.activity = activity;
		mode = tmpmode;

	}
	public List<DepartMentInfo> getListData(){
		return listData;
	}
	@Override
	public int getCount() {
		return listData==null?0:listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData==null?null:listData.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view==null) {
			holder = new ViewHolder();
			view = activity.getLayoutInflater().inflate(R.layout.item_phonebook_left, null);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.v_leftbg = view.findViewById(R.id.view_phonelist);
			holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox_left);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		holder.position = position;
		holder.info = listData.get(position);
		holder.tv_name.setText(holder.info.getDepartmentname());
		
		
		if (mode==SelectPhoneBookActivity.MODE_MULTI_SELECT || mode==SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT) {//选人模式
		
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {			
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// The holder is registered again on each bind, and the checked state is restored only when
		// the box is visible, so a hidden box keeps the state left by the recycled view.
		holder.checkBox.setOnClickListener(holder);
		if (holder.checkBox.getVisibility()==View.VISIBLE) {
			holder.checkBox.setChecked(holder.info.isbCheck());
		}

		// currentID is compared with the row position, not a department id, so setCurrentID
		// expects a list index; the default 0 highlights the first row.
		if(position==currentID){
			holder.rl_item.setBackgroundColor(activity.getResources().getColor(R.color.phone_left_select));
			holder.v_leftbg.setVisibility(View.VISIBLE);
		}else{
			holder.rl_item.setBackgroundColor(activity.getResources().getColor(R.color.phone_left_normal));
			holder.v_leftbg.setVisibility(View.GONE);
		}
		return view;
	}

	public void setCurrentID(int id){
		this.currentID = id;
	}
	/**
	 * Sets the flag on each department, copies the same objects in order into a new list that
	 * replaces listData, then notifies so the visible checkboxes redraw.
	 */
	private void doCheckDepart_All(boolean bCheck){
		Logger.e(TAG, "doCheckDepart_All:"+bCheck);
		List<DepartMentInfo> mdata = new ArrayList<DepartMentInfo>();

		for (int i=0; i<listData.size(); i++) {
			
			DepartMentInfo info=listData.get(i);
			info.setbCheck(bCheck);
			mdata.add(info);
			Logger.e(TAG, "doCheckDepart_All i"+i+"    departname:"+info.getDepartmentname());
		}
		listData=mdata;
		this.notifyDataSetChanged();
		
	}
}
