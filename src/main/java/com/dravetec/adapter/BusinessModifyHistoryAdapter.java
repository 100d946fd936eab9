/*
 * Shows BusinessOpportunity records as rows of an option log, each filled with the customer,
 * predicted time and remark. Rows are recycled through a holder stored as the view tag. The
 * option_log_ll section is hidden and disabled on every row. getItem always returns null and
 * getItemId always returns 0, so callers cannot fetch records through the adapter and must use
 * getList.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.bean.BusinessOpportunity;
import com.alrorio.R;

import java.util.List;

public class BusinessModifyHistoryAdapter extends BaseAdapter {
	
	private List<BusinessOpportunity> list;
	private Context mContext;
	
	public BusinessModifyHistoryAdapter(List<BusinessOpportunity> list,Context mContext){
		this.list = list;
		this.mContext = mContext;
	}

	public List<BusinessOpportunity> getList() {
		return list;
	}

	/**
	 * Replaces the list by reference; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<BusinessOpportunity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_option_log, null);
		    
			holder.option_name_tv = (TextView)convertView.findViewById(R.id.option_name_tv);
			holder.option_time_value_tv = (TextView)convertView.findViewById(R.id.option_time_value_tv);
			holder.option_content_tv = (TextView)convertView.findViewById(R.id.option_content_tv);
			holder.option_log_ll = (LinearLayout)convertView.findViewById(R.id.option_log_ll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		BusinessOpportunity businessOpportunity = list.get(position);
		
		// Hidden and disabled on every bind, so the section can never show, even in a recycled
		// view.
		holder.option_log_ll.setVisibility(View.GONE);
		holder.option_log_ll.setEnabled(false);
		
		holder.option_name_tv.setText(businessOpportunity.getCustomer());
		holder.option_time_value_tv.setText(businessOpportunity.getPredicttime());
		holder.option_content_tv.setText(businessOpportunity.getRemark());
		
		return convertView;
	}
	
	/**
	 * Caches the three text views and the log section so that a recycled row skips findViewById.
	 */
	private class ViewHolder{
		private TextView option_name_tv;
		private TextView option_time_value_tv;
		private TextView option_content_tv;
		private LinearLayout option_log_ll;
	}

}
