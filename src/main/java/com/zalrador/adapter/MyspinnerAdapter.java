/*
 * Adapts a list of strings held by reference, one row per string, with each row's id equal to its
 * position.
 */
package com.zalrador.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorio.R;

/**
 * Rows of plain text for the drop-down lists (R.layout.mypinner_dropdown): one string per row.
 */
public class MyspinnerAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> list;

	public MyspinnerAdapter(Context ctx, List<String> list) {
		this.mContext = ctx;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, but the text view is looked up on every call because no
			// holder is kept.
			convertView = View.inflate(mContext, R.layout.item_myspinner, null);
		}
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		// A null string in the list shows as an empty row, since TextView shows null as empty
		// text.
		tv_name.setText(list.get(position));
		return convertView;
	}
}
