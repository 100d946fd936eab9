/*
 * Shows expense claims with a title, a bottom message and a status label derived from approve and
 * status. An approve of 0 hides the label. An approve of 1 shows "approved", plus "reimbursed"
 * when status is non-zero, in the comment color. An approve of -1 shows "rejected" in red.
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

/**
 * 
 *@desc 报销列表适配器
 */
public class CostAdapter extends BaseAdapter {
	private ArrayList<Cost> mData = new ArrayList<Cost>();
	private Context mContext;

	public CostAdapter(Context context, ArrayList<Cost> costlist) {
		this.mContext = context;
		this.mData = costlist;
	}

	/**
	 * Adopts the new list without notifying. The list held before, which a caller may still
	 * reference or pass in again, is left as it is.
	 */
	public void setData(ArrayList<Cost> findlist) {
		this.mData = findlist;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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

		// The label text is set but hidden, so unacted claims show no status.
		if (cost.getApprove() == 0) {
			holder.tv_status.setText("未操作");
			holder.tv_status.setVisibility(View.GONE);
		} else if (cost.getApprove() == 1) {
			// For example, approve 1 with status 0 shows approved only, while approve 1 with
			// status 2 shows approved/reimbursed.
			if(cost.getStatus() == 0){
				holder.tv_status.setText("已批准");
			}else{
				holder.tv_status.setText("已批准/已报销");
			}
			// The color is set on every approved bind because a recycled view may still be red
			// from a rejected row. Approve values outside -1, 0 and 1 leave the label as the
			// recycled view had it.
			holder.tv_status.setVisibility(View.VISIBLE);			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.comment_text));
		} else if (cost.getApprove() == -1) {
			holder.tv_status.setText("已拒绝");
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.red));
		}

		holder.apply_time_tv.setText(cost.getBottommsg());
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_title;
		private TextView tv_status;
		private TextView apply_time_tv;
	}

}
