/*
 * Supplies grid cells for a list of DateInfo items. Each cell layout is inflated once and its
 * subviews are cached in a ViewHolder stored as the view's tag, so recycled views skip the
 * lookups. The adapter keeps one selected position, set by setSelectedPosition. getView paints
 * that cell with the highlight colours and styles every other cell from its holiday, month and
 * weekend flags. The Context is taken from the first parent seen in getView, and the holder's
 * click handler later uses it to start an activity carrying the date's task map.
 */
package com.dravetec.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.config.CommKey;
import com.zalrador.utils.Logger;
import com.alrorio.R;

import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private List<DateInfo> list = null;
	/**
	 * Stays null until getView runs. onClick depends on it being set, which holds because clicks
	 * only come from views that getView created.
	 */
	private Context mContext = null;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;  
	String TAG="CalendarAdapter";
	
	public CalendarAdapter(List<DateInfo> list){
		super();
		this.list=list;
	}
	
    public List<DateInfo> getList(){
    	return list;
    }
    
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only stores the index; a cell changes its style only when getView runs for it again.
	 */
	public void setSelectedPosition(int position) { 
	        selectedPosition = position; 
	       Logger.e(TAG, "setSelectedPosition:"+selectedPosition);
	    } 
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (mContext == null) {
			mContext = parent.getContext();
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_sign_calender_item, null);
			viewHolder.tv_date=(TextView) convertView.findViewById(R.id.item_date);
			viewHolder.tv_nongliDate=(TextView) convertView.findViewById(R.id.item_nongli_date);
			// Read once per inflated view, before any resizing below, in the pixel units
			// getTextSize returns; every later reuse restores this value.
			viewHolder.nongliSize = viewHolder.tv_nongliDate.getTextSize();
			viewHolder.view_task=convertView.findViewById(R.id.view_task);
			viewHolder.view_bg_blue=convertView.findViewById(R.id.item_bgblue);
			viewHolder.rl_itemLayout=(RelativeLayout)convertView.findViewById(R.id.item_layout);
			viewHolder.rl_itemLayout.setOnClickListener(viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The holder keeps the bound item so that a click on a recycled cell uses the date it
		// currently shows, not the one it was built for.
		viewHolder.dateInfo = list.get(position);
		
		viewHolder.tv_date.setText(new StringBuilder().append(list.get(position).getDate()).toString());
		viewHolder.tv_nongliDate.setText(list.get(position).getNongliDate());
		convertView.setBackgroundResource(R.drawable.item_bkg);
		
		// The selected branch ignores the holiday, month and weekend flags.
		if (selectedPosition==position) { 
    	    viewHolder.view_task.setVisibility(View.VISIBLE);
    	    viewHolder.tv_date.setTextColor(Color.parseColor("#ffffff"));
    	    viewHolder.tv_nongliDate.setTextColor(Color.parseColor("#ffffff"));
    	    viewHolder.tv_date.setBackgroundColor(Color.parseColor("#23c2fc"));
    	    viewHolder.tv_nongliDate.setBackgroundColor(Color.parseColor("#23c2fc"));
    	    viewHolder.view_bg_blue.setVisibility(View.VISIBLE);
    	} else {
		
		viewHolder.tv_date.setTextColor(Color.parseColor("#3b3e4f"));
		viewHolder.tv_nongliDate.setTextColor(Color.parseColor("#3b3e4f"));
		viewHolder.view_task.setVisibility(View.VISIBLE);
		viewHolder.tv_date.setBackgroundColor(Color.parseColor("#ffffff"));
		viewHolder.tv_nongliDate.setBackgroundColor(Color.parseColor("#ffffff"));
		viewHolder.view_bg_blue.setVisibility(View.INVISIBLE);
		
		// Order matters because later checks overwrite earlier text colours. For example, an
		// out-of-month weekend date ends with the weekend colour, not the out-of-month grey.
		if(list.get(position).isHoliday()){
			viewHolder.tv_nongliDate.setTextColor(Color.BLUE);
		}	
		
		if (!list.get(position).isThisMonth()) {
			viewHolder.tv_date.setTextColor(Color.rgb(210, 210, 210));
			viewHolder.view_task.setVisibility(View.INVISIBLE);
		}
		
		if(list.get(position).isWeekend()){
			viewHolder.tv_date.setTextColor(Color.parseColor("#b0b4c0"));
		}
		
		if(list.get(position).isWeekend() && list.get(position).isHoliday()){
			viewHolder.tv_nongliDate.setTextColor(Color.BLUE);
		}
    	}
		
		// Shrink the lunar date text for longer labels; a recycled cell starts from the layout's size
		viewHolder.tv_nongliDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.nongliSize);
		// A length of 4 sets size 10. A length of 5 or more passes both checks and ends at 8.
		// Three characters or fewer keep nongliSize. The one-argument setTextSize is in sp.
		if (list.get(position).getNongliDate().length()>3) {
			viewHolder.tv_nongliDate.setTextSize(10);
		}
		if (list.get(position).getNongliDate().length()>=5) {
			viewHolder.tv_nongliDate.setTextSize(8);
		}
		
		return convertView;
	}
	
	private class ViewHolder implements View.OnClickListener{
		RelativeLayout rl_itemLayout;
		TextView tv_date;
		TextView tv_nongliDate;
		float nongliSize;
		View view_task;
		View view_bg_blue;
		DateInfo dateInfo;
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// item_layout is the only view that registers this holder as its listener.
			case R.id.item_layout:{
				Intent intent = new Intent();
				HashMap<String, Object> infoHashMap = dateInfo.getTaskInfoHashMap();
				intent.putExtra(CommKey.key_data, infoHashMap);
				mContext.startActivity(intent);
				break;
			}

			default:
				break;
			}
		}
		
	}

}
