/*
 * Shows a list of question items, each row with the asker's name, creation time, content, reply
 * count and read count. Rows get a delete control only when the logged-in user's company code is
 * "10001". Tapping it opens a confirmation dialog, and confirming calls deleteDynamic. That method
 * checks the network, shows the shared loading indicator and sends a request with the item id.
 * When the reply's "resid" is "0", it removes the row from the list and refreshes. The adapter
 * keeps the caller's list by reference, so a removal also changes that list.
 */
package com.zalrador.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zalrador.MyApplication;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;
import com.dravetec.bean.LoginUserInfo;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;

public class PartakeListAdapter extends BaseAdapter {
	String TAG = "PartakeListAdapter";
	
	/**
	 * May be null: getCount then reports 0, but getItem and getView index it directly.
	 */
	private ArrayList<ItemEntity> items;
	private Context mContext;
	/**
	 * Holds the most recently opened confirmation dialog so both button listeners can dismiss it;
	 * each delDialog call replaces it.
	 */
	private Dialog dialog;
	
	/**
	 * Turns the raw JSON reply of the delete request into a map inside parseResponse.
	 */
	protected MessageConverter converter = new JsonMessageConverter();
	
	public PartakeListAdapter(Context ctx,ArrayList<ItemEntity> items) {
		this.mContext = ctx;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids of later rows shift down by one after a removal.
		return position;
	}
	/**
	 * Only swaps the reference; callers must call notifyDataSetChanged themselves for the list to
	 * redraw.
	 */
	public void setItems(ArrayList<ItemEntity> items) {
		this.items = items;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its views in a holder tag, and a recycled row
		// reuses that holder instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_partake_list, null);
			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
			holder.answer_num_tv = (TextView) convertView.findViewById(R.id.answer_num_tv);
			holder.read_num_tv = (TextView) convertView.findViewById(R.id.read_num_tv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ItemEntity itemEntity = items.get(position);
		holder.name_tv.setText(itemEntity.getName()+"提问：");
		holder.time_tv.setText(itemEntity.getCreatetime());
		holder.content_tv.setText(itemEntity.getContent());
		holder.answer_num_tv.setText("回复："+itemEntity.getComment_times());
		holder.read_num_tv.setText("阅读："+itemEntity.getPraise_times());
		// Every branch sets the delete control's visibility explicitly, so a recycled row never
		// keeps the state from its previous item; a missing user or a blank company code hides it.
		LoginUserInfo info = MyApplication.getInstance().getQdbUserInfo();
		if(info!=null){
			if(!StringUtil.isBlank(info.getSys_company_code()) && info.getSys_company_code().equals("10001")){
				holder.del_tv.setVisibility(View.VISIBLE);
			}else {
				holder.del_tv.setVisibility(View.GONE);
			}
		}else {
			holder.del_tv.setVisibility(View.GONE);
		}
		// Rebound on every bind so a recycled row deletes the item now shown at this position, not
		// the one it showed before.
		holder.del_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delDialog(position,itemEntity.getId());
			}
		});
		return convertView;
	}
	
	protected void delDialog(final int position, final String dynamic_id) {
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定删除本条问题?");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passes the adapter's own list, so the removal done on success acts directly on
				// the data this adapter displays.
				deleteDynamic(mContext,position,items,dynamic_id);
			}
		});
		dialog.show();
	}

	public void deleteDynamic(final Context mContext,final int position, final ArrayList<ItemEntity> items, String dynamic_id) {
		// With no network it only shows a toast and returns, before any loading indicator appears.
		if( !NetWorkTool.isNetworkAvailable(mContext) ){
			ToastUtil.showMessage(mContext, R.string.net_err);
			return;
		}
		
		DialogLoading.getInstance().showLoading(mContext);
		
		JSONObject jObj = new JSONObject();
		try {
			// The id string is sent as a JSON number, for example "42" becomes {"id":42}.
			jObj.put("id", Integer.valueOf(dynamic_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.newDel(mContext, "/partake/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>(){

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				 return converter.convertStringToMap(rawJsonData);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Map<String, Object> errorResponse) {
				// Both callbacks dismiss the loading indicator first, so it never stays on screen
				// after a reply or a failure.
				DialogLoading.getInstance().dimissLoading();
				ToastUtil.showMessage(mContext, R.string.connect_failure);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, Map<String, Object> response) {
				DialogLoading.getInstance().dimissLoading();
				if(response!=null){
					// "resid" equal to "0" means the deletion succeeded; the server's "resmsg"
					// text is shown either way.
					if(response.get("resid").toString().equals("0")){
						// Removes by the position captured when the row was bound, then refreshes
						// the list.
						items.remove(position);
						setItems(items);
						notifyDataSetChanged();
					}
					ToastUtil.showMessage(mContext, String.valueOf(response.get("resmsg")));
				}else {
					// A reply that parsed to no map is treated like a connection failure.
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
			}
		});
	}


	class ViewHolder{
		private TextView name_tv,time_tv,content_tv,del_tv,answer_num_tv,read_num_tv;
	}
}
