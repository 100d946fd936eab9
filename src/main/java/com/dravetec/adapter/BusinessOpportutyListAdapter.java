/*
 * Shows visit plans as rows of title, customer, predicted time and remark, reusing row views
 * through a ViewHolder kept in the view's tag. A tap on a row starts the plan's detail screen with
 * the plan id as the "id" extra. The flag argument is not stored.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.bean.BusinessOpportunity;
import com.alrorio.R;
import com.dravetec.ydbg.activity.visit.plan.VisitPlanDetailActivity;

import java.util.List;

/**
 * 拜访计划列表: title, customer, plan date and remark, one row per plan. Tapping a row opens
 * VisitPlanDetailActivity with the plan's id. The list is kept by reference.
 */
public class BusinessOpportutyListAdapter extends BaseAdapter {

	private List<BusinessOpportunity> list;
	private Context mContext;

	/**
	 * @param flag which list the rows belong to; 1, the visit plans, is the only one there is
	 */
	public BusinessOpportutyListAdapter(List<BusinessOpportunity> list, Context mContext, int flag) {
		this.list = list;
		this.mContext = mContext;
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
		// The position serves as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit_plan_list, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);
			holder.tv_plantime = (TextView) convertView.findViewById(R.id.tv_plantime);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener below can read this row's plan.
		final BusinessOpportunity item = list.get(position);
		holder.tv_title.setText(item.getTitle());
		holder.tv_customer.setText(item.getCustomer());
		holder.tv_plantime.setText(item.getPredicttime());
		holder.tv_remark.setText(item.getRemark());
		// A new listener is set on every bind and replaces the one from the view's earlier row, so
		// a tap always opens the plan now shown.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VisitPlanDetailActivity.class);
				intent.putExtra("id", item.getId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		TextView tv_customer;
		TextView tv_plantime;
		TextView tv_remark;
	}
}
