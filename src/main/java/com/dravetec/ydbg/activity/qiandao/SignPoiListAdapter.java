/*
 * Binds each sign point in the shared list to a row that holds text fields, an approval marker, a
 * collapsible description and one of two image grids. Tapping a row opens a map at the point's
 * coordinates. A long press asks for confirmation and then sends a DELETE request whose result
 * reaches the activity through the "/signpoint/del" tag. The description's line count is checked
 * once in getView and again in hanler, which runs after getView returns, once the TextView may
 * have been laid out. The position tag on tv_content lets hanler drop messages meant for a row
 * view that has since been recycled.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.utils.Logger;
import com.alrorio.R;
import com.dravetec.bean.SignPoiItemEntity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;

/**
 * 签到点列表适配器
 */
public class SignPoiListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The same list object the activity fills; setItems swaps the reference, but the adapter
	 * itself never changes the list's contents.
	 */
	private ArrayList<SignPoiItemEntity> items;
	/**
	 * Holds the most recent confirmation dialog; each long press replaces it.
	 */
	private Dialog deldialog;
	SignPoiListActivity m_activity;
	String TAG = "SignPoiListAdapter";
	/**
	 * 表示默认情况下，隐藏内容，即收缩状态
	 */
	private static final int SHRINK_UP_STATE = 1;

	/**
	 * 控制最多显示多少行，超过此阈值显示展开收缩按钮
	 */
	private static final int MAX_LINE = 3;

	/**
	 * 默认情况下，显示按钮的状态，1收缩，2展开
	 */
	private static int mState = SHRINK_UP_STATE;

	/**
	 * 表示展开状态
	 */
	private static final int SPREAD_STATE = 2;
	
	protected MessageConverter converter = new JsonMessageConverter();

	public SignPoiListAdapter(Context ctx, ArrayList<SignPoiItemEntity> items,SignPoiListActivity activity) {
		mContext = ctx;
		this.items = items;
		m_activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are reloaded.
		return position;
	}

	public void setItems(ArrayList<SignPoiItemEntity> items) {
		this.items = items;
	}

	/**
	 * Handler() binds to the looper of the thread that creates the adapter, here the main thread
	 * in onCreate, so messages run after the current getView has finished.
	 */
	Handler hanler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ViewHolder holder = (ViewHolder) msg.obj;
				int mPosition = msg.arg1;
				holder.tv_content.setMaxLines(MAX_LINE);
				int lineCount = holder.tv_content.getLineCount();
				// getView set this tag to the position it bound; if the view was recycled for
				// another row first, pos differs from mPosition and the stale check is skipped.
				int pos = Integer.parseInt(holder.tv_content.getTag()
						.toString());
				Logger.e(TAG, "content:" + holder.tv_content.getText()
						+ "   linecount:" + lineCount+ "pos:" + pos + "    mPos:" + mPosition);
				if (mPosition == pos) {
					//<=3
					if (lineCount <= MAX_LINE) {
						holder.ll_develop.setVisibility(View.GONE);
					}else{
						holder.tv_content.setMaxLines(MAX_LINE);
						holder.ll_develop.setVisibility(View.VISIBLE);
					}
				}else{
					Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition +"   pos:" + pos);
				}
				
				break;
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated only when none is recycled; the holder is cached in the view's tag
		// for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_newsingpoi_list,
					null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_creattime);
			holder.tv_singname = (TextView) convertView.findViewById(R.id.tv_signpoilist_name);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			holder.status_tv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_signpoilist_content);
			holder.tv_develop = (TextView) convertView.findViewById(R.id.tv_develop);
			holder.ll_develop = (LinearLayout) convertView.findViewById(R.id.ll_develop);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView.findViewById(R.id.gridview_logtr_two);
			holder.tv_addr = (TextView) convertView.findViewById(R.id.tv_signpoilist_address);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_signpoilist_tel);
			holder.ll_sign = (RelativeLayout) convertView.findViewById(R.id.ll_sign);
			holder.tv_contact = (TextView) convertView.findViewById(R.id.tv_signpoilist_contact);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SignPoiItemEntity itemEntity = items.get(position);
		// Refreshed on every bind, so the holder's click handlers act on the item currently shown.
		holder.info = itemEntity;
		String content = itemEntity.getContent();
		String signname = itemEntity.getName();
		holder.tv_content.setText(content);
		holder.tv_singname.setText("签到点名称:" + signname);
		holder.tv_username.setText("创建人:" + itemEntity.getUsername());
		String create = itemEntity.getCreatetime();
		holder.tv_time.setText(create);
		if(itemEntity.isIsfixed()){
			holder.status_tv.setVisibility(View.VISIBLE);
			holder.status_tv.setText("[已审核]");
		}else{
			holder.status_tv.setVisibility(View.GONE);
		}
		holder.tv_contact.setText("联系人:" + itemEntity.getContact());
		holder.tv_addr.setText("地址:" + itemEntity.getPlace());
		holder.tv_tel.setText("联系电话:" + itemEntity.getMobileno());
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.tv_develop.setText("显示更多");
		// The holder is the listener; it reads info when the click happens.
		holder.ll_sign.setOnClickListener(holder);
		holder.ll_sign.setOnLongClickListener(holder);
		// Empty content hides both the description and its expand bar.
		if (holder.tv_content.getText().equals("")) {
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			// Before the text is laid out, getLineCount returns 0, so a new row first hides the
			// bar; the posted message checks again afterwards.
			int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG, "content:" + holder.tv_content.getText()+ "   linecount:" + lineCount);
			//<=3
			if (lineCount <= MAX_LINE) {
				holder.ll_develop.setVisibility(View.GONE);
			} else {
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}
		// The tag and the message's arg1 must carry the same position for hanler to act.
		holder.tv_content.setTag(position);
        Message msg = new Message();
        msg.what=0;
        msg.obj=holder;
        msg.arg1=position;
        hanler.sendMessage(msg);

		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// No images hides both grids; exactly 4 uses gridview_two; any other count, e.g. 3 or 5,
		// uses gridview.
		if (imageUrls == null || imageUrls.size() == 0) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		} else if (imageUrls.size() == 4) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.VISIBLE);
			holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext,
					imageUrls));
		} else {
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview_two.setVisibility(View.GONE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
					imageUrls));
		}
		// Opens the pager at the tapped index using the big URLs, which share indexes with the
		// small ones.
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// 启动图片浏览器
				String[] img = bigImageUrls.toArray(new String[bigImageUrls
						.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", img);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// 启动图片浏览器
				String[] img = bigImageUrls.toArray(new String[bigImageUrls
						.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", img);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
		// A final copy the click listener below can capture.
		final ViewHolder holder1 = holder;
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mState is static, so one expand/collapse state is shared by all rows and all
				// adapter instances. A tap first reads it back from its own row's line limit.
				mState = holder1.tv_content.getMaxLines() == MAX_LINE ? SHRINK_UP_STATE : SPREAD_STATE;
				if (mState == SPREAD_STATE) {
					holder1.tv_content.setMaxLines(MAX_LINE);
					holder1.tv_content.requestLayout();
					mState = SHRINK_UP_STATE;
					holder1.tv_develop.setText("显示更多");
				} else if (mState == SHRINK_UP_STATE) {
					// Integer.MAX_VALUE lifts the line limit so the full description shows, and
					// the label switches to collapse.
					holder1.tv_content
							.setMaxLines(Integer.MAX_VALUE);
					holder1.tv_content.requestLayout();
					mState = SPREAD_STATE;
					holder1.tv_develop.setText("收起");
				}

			}
		});
		return convertView;
	}

	/**
	 * Holds one row's views and is also that row's tap and long-press listener, acting on the item
	 * in info.
	 */
	class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		private TextView tv_time; // 创建时间
		private TextView tv_singname; // 签到点名称
		private TextView tv_username;
		private TextView status_tv;
		private TextView tv_content; // 签到点描述
		private TextView tv_develop; // 点击展开或者收缩
		private LinearLayout ll_develop; // 展开收缩 布局
		
		private NoScrollGridView gridview; // 图片不等于4张时 展示gridview

		private NoScrollGridView gridview_two;// 图片等于4张时 展示gridview_two
		
		private TextView tv_addr; // 签到点地址
		private TextView tv_tel; // 签到点联系电话

		private TextView tv_contact; // 联系人
		
		private RelativeLayout ll_sign;

		private SignPoiItemEntity info;
		@Override
		public void onClick(View v) {
			if(v==ll_sign){
				Intent intent = new Intent(mContext, BaiduMapActivity.class);
				intent.putExtra("latitude",
						Double.parseDouble(info.getLat()));
				intent.putExtra("longitude",
						Double.parseDouble(info.getLng()));
				intent.putExtra("isFrom", "SignPoiListActivity");
				mContext.startActivity(intent);
			}
		}
		@Override
		public boolean onLongClick(View v) {
			delOkDialog(info);
			// Returning true consumes the long press, so releasing does not also open the map.
			return true;
		}
	}

	/**
	 * Shows the network-error toast when offline and returns whether a network is available.
	 */
	public boolean bShowNetWorkOk() {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext,mContext.getString(R.string.net_err));
			return false;
		} else {
			return true;
		}
	}

	@SuppressWarnings("deprecation")
	protected void delOkDialog(final SignPoiItemEntity _info) {
		// A new dialog is built on every call, with the title and button texts set in code.
		deldialog = new Dialog(mContext, R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button) deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) deldialog.findViewById(R.id.btn_ok);

		tv_title.setText("您确定要删除该签到点吗？");
		tv_title.setTextSize(16);

		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deldialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deldialog.dismiss();
				// The loading dialog stays up until the delete response arrives.
				DialogLoading.getInstance().showLoading(mContext);
				JSONObject jObj = new JSONObject();
				try {
					// The id goes back to an int, matching how the list response supplied it.
					jObj.put("id",  Integer.parseInt(_info.getId()));
					// The "/signpoint/del" tag routes the result to the activity's
					// onRspDelSignPoint. That subscriber dismisses the loading dialog shown
					// above and reloads the list.
					HttpUtilQdbEx.getInstance().newDelHttpReq(mContext,"/signpoint/",jObj,"/signpoint/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		deldialog.show();
	}

}
