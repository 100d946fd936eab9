/*
 * Supplies one text row per Members entry and holds the caller's list by reference, so changes to
 * that list appear after notifyDataSetChanged is called.
 */
package com.zalrador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.bean.Members;
import com.alrorio.R;

import java.util.List;

/**
 * 签到列表左侧的成员列表, entry 0 being "全部".
 */
public class MembersAdapter extends BaseAdapter {

	private Context mContext;
	private List<Members> list;

	public MembersAdapter(Context context, List<Members> list) {
		this.mContext = context;
		this.list = list;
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
		// The member's id serves as the row id, so the 全部 entry reports id 0 to item-click
		// listeners.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_name;
		if (convertView == null) {
			// Inflated with a null parent, so the list does not apply layout params from the row
			// layout's root.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_members, null);
			tv_name = (TextView) convertView.findViewById(R.id.tv_member_name);
			// The name view is kept as the tag so recycled rows skip findViewById; the cast in the
			// else branch holds only because every row comes from this layout.
			convertView.setTag(tv_name);
		} else {
			tv_name = (TextView) convertView.getTag();
		}
		tv_name.setText(list.get(position).getName());
		return convertView;
	}
}
