/*
 * Shows Cost records as rows with a title, the bottom message and an approval label chosen by
 * getApprove. A value of 0 hides the label, 1 shows "已批准" in comment_text, and -1 shows "已拒绝" in
 * red.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrorio.R;
import com.dravetec.bean.Cost;

import java.util.ArrayList;

public class TravelListAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor argument, which may be null; getCount and getItem check for
	 * that.
	 */
	private ArrayList<Cost> mData = new ArrayList<Cost>();
	private Context mContext;

	public TravelListAdapter(Context context, ArrayList<Cost> costlist) {
		mContext = context;
		mData = costlist;
	}

	public void setData(ArrayList<Cost> findlist) {
		mData = findlist;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_cost_list, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			holder.apply_time_tv = (TextView) convertView.findViewById(R.id.apply_time_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Cost cost = mData.get(position);
		holder.tv_title.setText(cost.getTitlemsg());
		// Any approve value other than 0, 1 or -1 matches no branch, so tv_status keeps the text,
		// visibility and color it had from its last bind.
		if (cost.getApprove() == 0) { //未操作
			holder.tv_status.setText("未操作");
			holder.tv_status.setVisibility(View.GONE);
		} else if (cost.getApprove() == 1) { //已批准
			holder.tv_status.setText("已批准");
			holder.tv_status.setVisibility(View.VISIBLE);
			// The color is set in each visible branch because a recycled view may still carry red
			// from a rejected row.
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.comment_text));
		} else if (cost.getApprove() == -1) { //已拒绝
			holder.tv_status.setText("已拒绝");
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
		}
	    // Set outside the branches, so it is refreshed for every status.
	    holder.apply_time_tv.setText(cost.getBottommsg());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_title;
		private TextView tv_status;
		private TextView apply_time_tv;
	}

}
