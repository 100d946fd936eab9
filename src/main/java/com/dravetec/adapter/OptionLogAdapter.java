/*
 * Shows an operation log in which each row lists the user, the raw createtime and the content. A
 * header above the row carries the date produced by TimeUtils.setDateToShow2. The header is shown
 * only when that formatted value differs from the previous entry's, so entries with the same
 * header must be adjacent in list for the grouping to work.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

import org.lorreno.utils.TimeUtils;

public class OptionLogAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then returns 0. Each map is read by "createtime", "username" and
	 * "content".
	 */
	private ArrayList<Map<String,Object>> list;
	private Context mContext;

	public OptionLogAdapter(ArrayList<Map<String,Object>> list,Context context){
		super();
		this.list = list;
		this.mContext = context;
	}
	public ArrayList<Map<String,Object>> getList() {
		return list;
	}
	/**
	 * Replaces the reference only; notifyDataSetChanged is needed to redraw.
	 */
	public void setList(ArrayList<Map<String,Object>> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_option_log,null);
			holder.option_time  = (TextView) convertView.findViewById(R.id.option_time);
			holder.option_name_tv = (TextView) convertView.findViewById(R.id.option_name_tv);
			holder.option_time_value_tv  = (TextView) convertView.findViewById(R.id.option_time_value_tv);
			holder.option_content_tv  = (TextView) convertView.findViewById(R.id.option_content_tv);
			holder.option_log_ll  = (LinearLayout) convertView.findViewById(R.id.option_log_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = list.get(position);
		String time_head = "",time_head2="";

		// The header is computed fresh on every bind from this entry and the one before it, so
		// changing the list order changes which rows show headers.
		time_head = TimeUtils.setDateToShow2(map.get("createtime")+"");
		if(position != 0 ){
			time_head2 = TimeUtils.setDateToShow2(list.get(position-1).get("createtime")+"");
		}

		// Example: if the previous entry's formatted date differs from this one, the header is
		// shown with time_head. If they are equal, this test fails, time_head2 is not blank, and
		// the final branch hides the header. At position 0, time_head2 stays "", so the isBlank
		// branch runs.
		if(position != 0 && time_head.equals(time_head2) == false){
			if(time_head.equals(time_head2)){
				holder.option_log_ll.setVisibility(View.GONE);
			}else{//不同，则显示当前时间，但不显示上个时间
			    holder.option_time.setText(time_head);
			    holder.option_log_ll.setVisibility(View.VISIBLE);
			}
		}else if(StringUtil.isBlank(time_head2)){
			holder.option_time.setText(time_head);
			holder.option_log_ll.setVisibility(View.VISIBLE);
		}else{
			holder.option_log_ll.setVisibility(View.GONE);
		}
		holder.option_log_ll.setEnabled(false);		
		holder.option_name_tv.setText(map.get("username")+"");
		// The row shows the unformatted createtime string, while the header shows the formatted
		// one.
		holder.option_time_value_tv.setText(map.get("createtime")+"");
		holder.option_content_tv.setText(map.get("content")+"");
		return convertView;
	}
	
	private class ViewHolder {
		private TextView option_time;
		private LinearLayout option_log_ll;
		private TextView option_name_tv;
		private TextView option_time_value_tv;
		private TextView option_content_tv;
	}
	
}
