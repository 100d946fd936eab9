/*
 * Shows one location record per row: time, place and, only when not blank, the lbstype in
 * brackets. Rows reuse their views through a ViewHolder kept in the view's tag.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.utils.StringUtil;
import com.alrorio.R;
import com.dravetec.bean.FieldManagerPhoneBook;

import java.util.List;

/**
 * 某人的定位记录: time, place and how the place was found (lbstype), one row per record.
 */
public class SignOutLocationAdapter extends BaseAdapter {

	private Context mContext;
	private List<FieldManagerPhoneBook> list;

	public SignOutLocationAdapter(Context context, List<FieldManagerPhoneBook> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so changes the caller makes show after
		// notifyDataSetChanged.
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
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_out_location, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_curtime);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tv_lbstype = (TextView) convertView.findViewById(R.id.tv_lbstype);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FieldManagerPhoneBook item = list.get(position);
		holder.tv_time.setText(item.getCurtime());
		holder.tv_location.setText(item.getLocation());
		// A blank type hides its label, because rows are recycled.
		if (StringUtil.isBlank(item.getLbstype())) {
			holder.tv_lbstype.setVisibility(View.GONE);
		} else {
			holder.tv_lbstype.setVisibility(View.VISIBLE);
			// An lbstype of "GPS" shows as "[GPS]".
			holder.tv_lbstype.setText("[" + item.getLbstype() + "]");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		TextView tv_location;
		TextView tv_lbstype;
	}
}
