/*
 * Shows QuickSet entries as a settings list with two groups: rows with apptype 0 are built-in
 * modules and all other rows are web modules. A group header is shown only on a row whose isFirst
 * flag is set. Each ViewHolder is also the click and long-click listener for its row, and getView
 * points it at the current item each time the row is bound. Ticking a checkbox sends a visibility
 * PUT through HttpUtilQdbEx. Long-pressing a web row opens an action dialog, then a confirmation
 * dialog, and a confirmed delete sends a delete request.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.bean.QuickSet;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.alrorio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMainAdapter extends BaseAdapter {

	/**
	 * Backing list. setData replaces it by reference, and a null list is shown as an empty
	 * adapter.
	 */
	private ArrayList<QuickSet> mData = new ArrayList<QuickSet>();
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public AddMainAdapter(Context mContext,
			ArrayList<QuickSet> findlist) {
		super();
		this.mContext = mContext;
		this.mData = findlist;

		// One options object is shared by every row; the same icon is shown while loading, on
		// failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon) // 设置图片下载期间显示的图片
		.showImageOnFail(R.drawable.icon) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.showImageForEmptyUri(R.drawable.icon)//设置图片Uri为空或是错误的时候显示的图片
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build(); // 构建完成
	}
	
	/**
	 * Only swaps the reference; the caller must still call notifyDataSetChanged for visible rows
	 * to refresh.
	 */
	public void setData(ArrayList<QuickSet> findlist){
		this.mData = findlist;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A non-null list is indexed directly, so an out-of-range position throws.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quick_setting_item, null);
			holder = new ViewHolder();
			holder.model_ll = (LinearLayout) convertView.findViewById(R.id.model_ll);
			holder.model_tv = (TextView) convertView.findViewById(R.id.model_tv);
		    holder.q_ll = (RelativeLayout) convertView.findViewById(R.id.q_ll);

			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.m_tv = (TextView) convertView.findViewById(R.id.m_tv);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
        // Rebinding info here makes the holder's listeners act on the item now in this row, not
        // the one it showed before it was recycled.
        holder.info = mData.get(position);
		// apptype 0 selects the built-in layout; any other value, such as 1 or 2, falls through to
		// the web-module branch.
		if(holder.info.getApptype() == 0){//内置模块
			if(holder.info.isFirst()){
				holder.model_ll.setVisibility(View.VISIBLE);
				holder.model_tv.setText("内置模块");
			}else{
				holder.model_ll.setVisibility(View.GONE);
			}
			
			holder.tv_name.setText(holder.info.getTitle());
			// The id stored as the tag is read back in ViewHolder.onClick and cast to Integer for
			// the request.
			holder.checkbox.setTag(holder.info.getId());
			holder.checkbox.setOnClickListener(holder);
			// A recycled web row may still carry the delete long-click, so it is cleared here.
			holder.q_ll.setOnLongClickListener(null);
			// Default icon, kept for type_ccgl and for any weburl not matched below.
			String uri = "drawable://"+R.drawable.bgzl_icon1;
			
			// A weburl starting with "http" takes its icon from picurl; otherwise weburl is
			// compared against the fixed type keys.
			if(holder.info.getWeburl().startsWith("http")){
				imageLoader.displayImage(holder.info.getPicurl(), holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_qdgl")){//签到
				uri = "drawable://"+R.drawable.icon_qiandao_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_khgl")){//客户
				uri = "drawable://"+R.drawable.kehuguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_rbgl")){//日报
				uri = "drawable://"+R.drawable.ribao_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_fbgg")){//发布公告
				uri = "drawable://"+R.drawable.fabugonggao_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_rw")){//任务
				uri = "drawable://"+R.drawable.renwu_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_hygl")){//会议
				uri = "drawable://"+R.drawable.huiyiguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_qysz")){//企业设置
				uri = "drawable://"+R.drawable.qiyeshezhi_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_wqgl")){//外勤
				uri = "drawable://"+R.drawable.waiqingguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_fybx")){//报销
				uri = "drawable://"+R.drawable.baoxiaoguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_jpxx")){//机票
				uri = "drawable://"+R.drawable.jipiaoguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_syjh")){//商业机会
				uri = "drawable://"+R.drawable.shangjijihui_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_bfjh")){//拜访计划
				uri = "drawable://"+R.drawable.baifangjihua_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_ccgl")){//差错
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_qjgl")){//请假
				uri = "drawable://"+R.drawable.qingjiaguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_htdj")){//合同登记
				uri = "drawable://"+R.drawable.hetongguanli_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else if(holder.info.getWeburl().equals("type_kqgl")){//考勤
				uri = "drawable://"+R.drawable.kaoqinmanage_blue;
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}else {
				imageLoader.displayImage(uri, holder.iv_avatar,
						options);
			}
			
			// The role badge applies only to web rows, so it is hidden here in case this view last
			// showed one.
			holder.m_tv.setVisibility(View.INVISIBLE);
			// Only 0 leaves the box unchecked; any other value, for example 2, checks it.
			if (holder.info.getIsvisible() == 0) {
				holder.checkbox.setChecked(false);
			} else {
				holder.checkbox.setChecked(true);
			}
			
		}else {//网页应用
			if(holder.info.isFirst()){
				holder.model_ll.setVisibility(View.VISIBLE);
				holder.model_tv.setText("网页模块");
			}else{
				holder.model_ll.setVisibility(View.GONE);
			}
			
			holder.tv_name.setText(holder.info.getTitle());
			holder.checkbox.setTag(holder.info.getId());
			holder.checkbox.setOnClickListener(holder);
			// Only web rows get the long-click that opens the delete dialog.
			holder.q_ll.setOnLongClickListener(holder);
			imageLoader.displayImage(holder.info.getPicurl(), holder.iv_avatar, options);
			
			// Role "1" shows the super badge and "2" the manager badge; any other value, including
			// null, hides it, because the constant is on the left of equals.
			String rank = holder.info.getMyrole();
			if("1".equals(rank)){
				holder.m_tv.setVisibility(View.VISIBLE);
				holder.m_tv.setText("超");
				holder.m_tv.setBackgroundColor(mContext.getResources().getColor(R.color.super_color));
			}else if("2".equals(rank)){
				holder.m_tv.setVisibility(View.VISIBLE);
				holder.m_tv.setText("管");
				holder.m_tv.setBackgroundColor(mContext.getResources().getColor(R.color.manager_color));
			}else{
				holder.m_tv.setVisibility(View.INVISIBLE);
			}
			
			if (holder.info.getIsvisible() == 0) {
				holder.checkbox.setChecked(false);
			} else {
				holder.checkbox.setChecked(true);
			}
		}
		
		
		return convertView;
	}

	/**
	 * One holder per row view: it caches the child views and reacts to their clicks using
	 * whichever item getView last stored in info.
	 */
	private class ViewHolder implements View.OnLongClickListener, View.OnClickListener {

		private TextView tv_name, m_tv,model_tv;
		private ImageView iv_avatar;
		private CheckBox checkbox;
	    private RelativeLayout q_ll;
	    private LinearLayout model_ll;
		private QuickSet info;

		@Override
		public boolean onLongClick(View v) {
			delDialog(info);
			// Returning false leaves the long-click unconsumed.
			return false;
		}

		@Override
		public void onClick(View v) {
			// The checkbox has already toggled by the time onClick runs, so its new state decides
			// the value sent: checked sends 1, unchecked sends 0.
			if(v == checkbox){
				if (checkbox.isChecked()) {// 选中
					checkbox.setChecked(true);
					modifyInSetting((Integer) checkbox.getTag(), 1);
				} else {// 未选中
					checkbox.setChecked(false);
					modifyInSetting((Integer) checkbox.getTag(), 0);
				}
			}
		}
	}

	/**
	 * Shows the loading dialog and sends the item id with its new visibility as JSON in a PUT to
	 * "/modules/visible/".
	 */
	private void modifyInSetting(int id, int isvisible){
		DialogLoading.getInstance().showLoading(mContext);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			jObj.put("isvisible", isvisible);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPutHttpReq(mContext, "/modules/visible/", jObj, "/modules/visible/");
	}
	
	
	/**
	 * Holds the latest action dialog so its button listeners can dismiss it; each call replaces
	 * it.
	 */
	private Dialog dialog;
	/**
	 * Reuses notify_dialog as an action menu: btn_cancel is relabelled as delete and leads to the
	 * confirmation, while btn_ok, relabelled as modify, only dismisses.
	 */
	protected void delDialog(final QuickSet _info) {
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("选择操作");
		tv_title.setTextSize(16);
		btn_cancel.setText("删除");
		btn_ok.setText("修改");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delOkDialog(_info);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private Dialog deldialog;
	/**
	 * Second step of deletion: cancel only closes the dialog, and confirm closes it and sends the
	 * item id as JSON to "/modules/".
	 */
	protected void delOkDialog(final QuickSet _info) {
		deldialog = new Dialog(mContext, R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button) deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) deldialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定要删除吗？");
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
				JSONObject jObj = new JSONObject();
				try {
					// Nothing is removed from mData here, so the row stays until the list is
					// replaced.
					jObj.put("id", _info.getId());
					HttpUtilQdbEx.getInstance().newDelHttpReq(mContext, "/modules/", jObj, "/modules/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		deldialog.show();
	}
	
}
