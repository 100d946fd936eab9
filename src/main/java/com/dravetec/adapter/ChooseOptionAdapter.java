/*
 * Lists WebType options as built-in multiple-choice rows, with the checkmark taken from each
 * item's checked field.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalrador.bean.WebType;

import java.util.List;

/**
 * ChooseOptionDialog 的选项列表：每行显示标题，checked 为 1 时打勾。index 为最后点中的行。
 */
public class ChooseOptionAdapter extends BaseAdapter {
	private Context mContext;
	private List<WebType> list;
	/**
	 * Starts at -1, meaning no row.
	 */
	public int index = -1;

	public ChooseOptionAdapter(Context context, List<WebType> list) {
		this.mContext = context;
		this.list = list;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<WebType> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView item = (CheckedTextView) convertView;
		item.setText(list.get(position).getTitle());
		// Only a value of 1 checks the row; any other value leaves it unchecked.
		item.setChecked(list.get(position).getChecked() == 1);
		return convertView;
	}
}
