/*
 * Binds a list of customer maps to reused rows of item_customer_manager. Each bind stores the
 * row's map in its ViewHolder and sets new tap listeners that start the visit, visit-history,
 * detail or map activity with that customer's values. A long press on the sign area goes through
 * the holder to delOkDialog. Pressing OK there dismisses the dialog, shows the shared loading
 * indicator and passes the customer's id to HttpUtilQdbEx as a delete request.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.customer.CustomerDetailActivity;
import com.zalrador.customer.CutomerMapActivity;
import com.zalrador.customer.NewVisitActivity;
import com.zalrador.customer.VisitDetailListActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCustomerManagerAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports 0 rows. Rows read the keys "id", "name",
	 * "distance", "lat" and "lng", and a missing key shows as the text "null" because of the +""
	 * concatenation.
	 */
	private ArrayList<Map<String,Object>> list;
	private Context mContext;
	/**
	 * Holds the dialog from the latest long press, since each call to delOkDialog replaces it. The
	 * button listeners read this field when clicked, so they dismiss whatever dialog it holds at
	 * that moment.
	 */
	private Dialog deldialog;

	public NewCustomerManagerAdapter(ArrayList<Map<String,Object>> list,Context context){
		super();
		this.list = list;
		this.mContext = context;
	}
	public ArrayList<Map<String,Object>> getList() {
		return list;
	}

	/**
	 * Only swaps the reference; a caller has to call notifyDataSetChanged for the ListView to
	 * redraw with the new data.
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_customer_manager,null);
			holder.vis_btn  = (Button) convertView.findViewById(R.id.vis_btn);
			holder.im_address = (ImageView) convertView.findViewById(R.id.im_address);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.distance_tv = (TextView) convertView.findViewById(R.id.distance_tv);
			holder.detail_tv = (TextView) convertView.findViewById(R.id.detail_tv);
			holder.ll_sign = (LinearLayout) convertView.findViewById(R.id.ll_sign);
			holder.history_tv = (TextView) convertView.findViewById(R.id.history_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners created below capture this position's map. They are set again on
		// every bind, so a recycled row acts only for the customer it currently shows.
		final Map<String, Object> map = list.get(position);
		// The long-click handler has no position, so it reads the customer from this field, which
		// is overwritten on each bind.
		holder.maplONG = map;
		holder.distance_tv.setText(map.get("distance")+"");
		holder.title_tv.setText(map.get("name")+"");
		// The holder itself is the listener, so there is one per inflated row, not one per bind.
		holder.ll_sign.setOnLongClickListener(holder);
		holder.vis_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,NewVisitActivity.class);
				it.putExtra("customer_id", map.get("id") + "");
				it.putExtra("customer_name", map.get("name") + "");
				mContext.startActivity(it);
			}
		});
		holder.history_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,VisitDetailListActivity.class);
				it.putExtra("customer_id", map.get("id") + "");
				it.putExtra("customer_name", map.get("name") + "");
				mContext.startActivity(it);
			}
		});
		holder.detail_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,CustomerDetailActivity.class);
				it.putExtra("customer_id", map.get("id") + "");
				mContext.startActivity(it);
			}
		});
		holder.im_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,CutomerMapActivity.class);
				// A missing lat or lng becomes the text "null". parseDouble throws
				// NumberFormatException on it or on any non-numeric value, and then no map opens.
				try {
					it.putExtra("latitude", Double.parseDouble(map.get("lat")+""));
					it.putExtra("longitude", Double.parseDouble(map.get("lng")+""));
				} catch (NumberFormatException e) {
					return;
				}
				it.putExtra("name", map.get("name")+"");
				it.putExtra("type", 0);
				mContext.startActivity(it);
			}
		});
		// Same as the address icon: it opens the map with the same coordinates and the same rule
		// for unparsable values.
		holder.distance_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,CutomerMapActivity.class);
				try {
					it.putExtra("latitude", Double.parseDouble(map.get("lat")+""));
					it.putExtra("longitude", Double.parseDouble(map.get("lng")+""));
				} catch (NumberFormatException e) {
					return;
				}
				it.putExtra("name", map.get("name")+"");
				it.putExtra("type", 0);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's views in the convertView tag so that findViewById runs only when a row is
	 * first inflated.
	 */
	private class ViewHolder implements OnLongClickListener {
		private Button vis_btn;
		private ImageView im_address;
		private TextView title_tv;
		private TextView distance_tv;
		private TextView detail_tv;
		private LinearLayout ll_sign;
		private TextView history_tv;
		private Map<String,Object> maplONG;

		@Override
		public boolean onLongClick(View arg0) {
			delOkDialog(maplONG);
			// Returning false reports the long press as not consumed to the framework.
			return false;
		}
	}
	

	
	/**
	 * Builds a dialog on notify_dialog in MyDialogStyle, sets the warning text and the two button
	 * labels, and shows it. _info is the map that the long-pressed holder was bound to.
	 */
	protected void delOkDialog(final Map<String, Object > _info){
		deldialog = new Dialog(mContext,R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button) deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) deldialog.findViewById(R.id.btn_ok);

		tv_title.setText("注意：删除客户的同时会删除对该客户的所有拜访信息，确定要删除吗？");
		tv_title.setTextSize(16.0f);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
			}
		});
		
		btn_ok.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Dismisses first so only the loading indicator stays on screen while the request
				// runs.
				deldialog.dismiss();
				DialogLoading.getInstance().showLoading(mContext);
				 JSONObject jObj = new JSONObject();
		         try {
		        	 jObj.put("id", _info.get("id"));
					 //http访问后台数据
		        	 HttpUtilQdbEx.getInstance().newDelHttpReq(mContext,"/customer/", jObj, "/customer/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}	
		    }
		});
		deldialog.show();
	}
	
	
}
