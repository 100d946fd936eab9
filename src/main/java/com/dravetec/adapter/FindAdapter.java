/*
 * A list adapter that binds FindDataInfo items into rows with a title, an image and a short or
 * long divider. Tapping a row or its image opens the item's web URL in MyWebView. Long-pressing a
 * row opens an action dialog (delDialog), whose delete choice leads to a confirmation dialog
 * (delOkDialog), which sends a delete request carrying the item's id. Each row's ViewHolder is
 * also that row's click and long-click listener, so it holds the item the row currently shows.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.activity.MyWebView;
import com.zalrador.http.HttpUtilQdbEx;
import com.alrorio.R;
import com.dravetec.bean.FindDataInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FindDataInfo> mData = new ArrayList<FindDataInfo>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built once in the constructor and reused for every image load in getView.
	 */
	private DisplayImageOptions options;
	/**
	 * Kept as a field so the confirmation dialog's button listeners can dismiss it.
	 */
	private Dialog deldialog;

	public FindAdapter(Context context,ArrayList<FindDataInfo> findlist) {
		mContext = context;
		mData = findlist;

		// Images are cached in memory and on disk, follow EXIF orientation, and are stretched
		// exactly to the view. The app icon appears when the picture URL is empty.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(ArrayList<FindDataInfo> findlist){
		mData=findlist;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for a row.
		return (mData == null || mData == null) ? 0 : mData.size();  
	}

	@Override
	public Object getItem(int position) {
		return (mData == null || mData == null) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when there is none to recycle; a recycled row brings back its
		// ViewHolder from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate( 
					R.layout.item_find_list, null);
			holder=new ViewHolder();
			holder.ll_item=(LinearLayout)convertView.findViewById(R.id.ll_finditem);
			holder.v_long=convertView.findViewById(R.id.v_long);
			holder.v_short=convertView.findViewById(R.id.v_short);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_image=(ImageView)convertView.findViewById(R.id.iv_image);
			// Set once at inflation, because the listener is the holder itself and it reads
			// whatever item is bound at click time.
			holder.iv_image.setOnClickListener(holder);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.ll_item.setOnClickListener(holder);
		holder.ll_item.setOnLongClickListener(holder);
		// Rewritten on every bind, so a recycled row's click and long-press act on its current
		// item, not the one it first showed.
		holder.info   = mData.get(position);
		holder.position=position;
		holder.tv_title.setText(holder.info.getTitle());
		imageLoader.displayImage(holder.info.getPicurl(), holder.iv_image, options);
		// An issplit of "0" shows the short divider; any other value shows the long one. Exactly
		// one of the two is visible.
		if(holder.info.getIssplit().equals("0")){
			holder.v_long.setVisibility(View.GONE);
			holder.v_short.setVisibility(View.VISIBLE);
		}else{
			holder.v_long.setVisibility(View.VISIBLE);
			holder.v_short.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener ,View.OnLongClickListener{

		private LinearLayout ll_item;
		private TextView tv_title;
		private View v_long,v_short;
		private ImageView iv_image;
		private FindDataInfo info;
		private int position;

		@Override
		public void onClick(View v) {
			String title=info.getTitle();
			Intent intent = new Intent(mContext, MyWebView.class);
			Bundle bundle = new Bundle();
			if(info.getWeburl().startsWith("http:") || info.getWeburl().startsWith("https:")){
				bundle.putString("URL", info.getWeburl());
			}else{
				bundle.putString("URL", "http://"+ info.getWeburl());
			}
			bundle.putString("TITLE",title);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			
		}

		@Override
		public boolean onLongClick(View v) {
			delDialog(info);
			// Consumed, so the release after a long press opens no web page.
			return true;
		}

	}
	private Dialog dialog;
	/**
	 * The left button (btn_cancel) is relabelled as the delete choice and leads on to the
	 * confirmation dialog. The right button is relabelled as the modify choice and only dismisses.
	 * Each call replaces the dialog field, and the listeners read that field when clicked.
	 */
	protected void delDialog(final FindDataInfo _info) {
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
	
	/**
	 * Only the confirm button sends a request. Cancel just dismisses.
	 */
	protected void delOkDialog(final FindDataInfo _info) {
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
				JSONObject jObj=new JSONObject();
				try {
					// The item's string id is parsed to an int for the "id" key, then sent as a
					// delete request to the discover endpoint.
					jObj.put("id",Integer.parseInt(_info.getId()));
					HttpUtilQdbEx.getInstance().newDelHttpReq(mContext, "/discover/", jObj, "/discover/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		deldialog.show();
	}
	

}
