/*
 * Shows one visit-log entry per map in the list, reading fixed keys on each bind and turning each
 * value into text through text(). Rows reuse their views through a ViewHolder kept in the view's
 * tag. Reason and next visit date get a Chinese label in front.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the customer visit log ("/customer/visitlog/" data): customer, visitor, time, reason,
 * content, place and next visit date. Display only; the list is the caller's and is read on each
 * bind.
 */
public class CustomerJourneyAdapter extends BaseAdapter {
	private ArrayList<Map<String, Object>> list;
	private Context mContext;

	public CustomerJourneyAdapter(ArrayList<Map<String, Object>> list, Context context) {
		super();
		this.list = list;
		this.mContext = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_journey, null);
			holder.customer_tv = (TextView) convertView.findViewById(R.id.customer_tv);
			holder.username_tv = (TextView) convertView.findViewById(R.id.username_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.reason_tv = (TextView) convertView.findViewById(R.id.reason_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.address_tv = (TextView) convertView.findViewById(R.id.address_tv);
			holder.nextdate_tv = (TextView) convertView.findViewById(R.id.nextdate_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.customer_tv.setText(text(map, "customername"));
		holder.username_tv.setText(text(map, "username"));
		holder.time_tv.setText(text(map, "createtime"));
		// A missing reason still shows the label, as "事由:" followed by nothing.
		holder.reason_tv.setText("事由:" + text(map, "reason"));
		holder.content_tv.setText(text(map, "content"));
		holder.address_tv.setText(text(map, "uposition"));
		holder.nextdate_tv.setText("下次拜访日期:" + text(map, "nextdate"));
		return convertView;
	}

	// A missing key shows as empty text rather than "null".
	private String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		// A non-string value is shown through String.valueOf, so an Integer 3 shows as "3".
		return value == null ? "" : String.valueOf(value);
	}

	private class ViewHolder {
		private TextView customer_tv;
		private TextView username_tv;
		private TextView time_tv;
		private TextView reason_tv;
		private TextView content_tv;
		private TextView address_tv;
		private TextView nextdate_tv;
	}
}
