/*
 * Lists contracts with name, code, end date and user, plus a status badge: status 1 and -1 each
 * get their own drawable, and any other status hides it. Long-pressing a row whose contract
 * reports isDeleted opens a confirm dialog. Confirming calls deleteContract, which checks
 * connectivity and sends a delete for the contract id. On result id "0" it removes the row from
 * the backing list and refreshes. The server's message is shown as a toast whether or not the row
 * was removed.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zalrador.bean.Contract;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;

/**
 * 
 *@desc 合同列表适配器
 */
public class ContractAdapter extends BaseAdapter {
	/**
	 * The constructor and setData adopt the caller's list itself, and a confirmed delete removes
	 * from this same list object.
	 */
	private ArrayList<Contract> mData = new ArrayList<Contract>();
	/**
	 * Per-instance converter that parseResponse uses to turn the reply text into the map given to
	 * the callbacks.
	 */
	protected MessageConverter converter = new JsonMessageConverter();
	private Context mContext;
	/**
	 * Holds the most recently built delete dialog; its own button listeners dismiss it through
	 * this field.
	 */
	private Dialog deldialog;

	public ContractAdapter(Context context, ArrayList<Contract> costlist) {
		this.mContext = context;
		this.mData = costlist;
	}

	/**
	 * Only reassigns the reference, so the caller must call notifyDataSetChanged.
	 */
	public void setData(ArrayList<Contract> findlist) {
		this.mData = findlist;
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

	/**
	 * position and contract are final because the long-press listener captures them for this
	 * binding.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_contract_list, null);
			holder = new ViewHolder();
			holder.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
			holder.right_icon = (ImageView) convertView.findViewById(R.id.right_icon);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Contract contract = mData.get(position);
		// A status of 1 shows contract_no and -1 shows contract_yes. Any other value hides the
		// icon, which also clears a badge left on a recycled view.
		if(contract.getStatus() ==1){
			holder.right_icon.setVisibility(View.VISIBLE);
			holder.right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contract_no));
		}else if(contract.getStatus() == -1){
			holder.right_icon.setVisibility(View.VISIBLE);
			holder.right_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.contract_yes));
		}else{
			holder.right_icon.setVisibility(View.GONE);
		}
		holder.tv_title.setText(contract.getName());
		holder.tv_no.setText(contract.getCode());
		holder.tv_date.setText(contract.getEnddate());
		
		// This empty listener still makes the row clickable, so plain taps on it are consumed and
		// do nothing.
		holder.ll_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// The listener is recreated on each bind so that it always holds the row now shown. It
		// returns true even when nothing opens, so every long-press is consumed.
		holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(contract.isDeleted()){
					delOkDialog(contract ,position);
				}
				return true;
			}
		});
		holder.tv_username.setText(contract.getUsername());
		return convertView;
	}

	private class ViewHolder {
		private RelativeLayout ll_item;
		private ImageView right_icon;
		private TextView tv_title;
		private TextView tv_no;
		private TextView tv_date;
		private TextView tv_username;
	}
	
	/**
	 * OK dismisses the dialog before deleting. It passes mData and the position captured when the
	 * row was bound, so that index must still refer to the same contract.
	 */
	protected void delOkDialog(final Contract _info ,final int _position) {
		deldialog = new Dialog(mContext , R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);

		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button) deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) deldialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定要删除该合同登记吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
				deleteContract(mContext, _position, mData, _info.getId());
			}
		});
		deldialog.show();
	}
	
	/**
	 * The list and position arrive as arguments rather than being read from fields, and the
	 * mContext parameter shadows the field of the same name.
	 */
	public void deleteContract(final Context mContext ,final int position ,final ArrayList<Contract> items , int _id) {
		// Without a network connection only a toast appears: no loading dialog and no request.
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext, R.string.net_err);
		}else{
			DialogLoading.getInstance().showLoading(mContext);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("id", _id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The request body carries only the contract id.
			HttpUtilQdbEx.newDel(mContext, "/contract/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

				@Override
				public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData,Map<String, Object> errorResponse) {
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,String rawJsonResponse, Map<String, Object> response) {
					DialogLoading.getInstance().dimissLoading();
					if(response!=null){
						String resid = response.get("resid").toString();
						if (resid.equals("0")) {
							// Removal is by index. setData then reassigns the same list before the
							// refresh.
							items.remove(position);
							setData(items);
							notifyDataSetChanged();
						}
						// resmsg is shown for both success and failure ids; String.valueOf prints
						// "null" if the key is missing.
						ToastUtil.showMessage(mContext, String.valueOf(response.get("resmsg")));
					}else{
						// A null parsed map is treated as a connection failure.
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}
				}
				
				@Override
				protected Map<String, Object> parseResponse(
						String rawJsonData, boolean isFailure) throws Throwable {
					return converter.convertStringToMap(rawJsonData);
				}
			});
			
		}
	}
}
