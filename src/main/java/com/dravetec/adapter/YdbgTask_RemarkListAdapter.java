/*
 * Renders remarks as a vertical timeline. Each row shows the author's avatar, loaded
 * asynchronously by Universal Image Loader, along with the name, the formatted add time and the
 * content. Connector views above and below the entry are hidden at the first and last position so
 * the line stops at the ends of the list.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.bean.AddMark;
import com.alrorio.R;

import java.util.List;

import org.lorreno.utils.TimeUtils;

public class YdbgTask_RemarkListAdapter extends BaseAdapter{
	private Context mContext;
	private List<AddMark> addMarkList; 
	/**
	 * Shared library singleton; it must already be initialized with a configuration elsewhere
	 * before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();  
    private DisplayImageOptions options;
    String TAG = "YdbgTask_RemarkListAdapter";
	
	public YdbgTask_RemarkListAdapter(Context context,List<AddMark> _addMarkList){
		this.mContext = context;
		this.addMarkList = _addMarkList;
		// Shows frends_user_img while loading, on failure and for an empty URI. It caches in
		// memory and on disk, applies EXIF orientation and stretches the bitmap exactly to the
		// view.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.frends_user_img)
				.showImageOnFail(R.drawable.frends_user_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.showImageForEmptyUri(R.drawable.frends_user_img)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}	
	
	/**
	 * Replaces the reference only; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<AddMark> _addMarkList){
		this.addMarkList = _addMarkList;
	}
	
	@Override
	public int getCount() {
		return addMarkList == null ? 0 : addMarkList.size();
	}

	@Override
	public Object getItem(int position) {
		return addMarkList == null ? null : addMarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remark_list, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_pubtime);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView ) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.v_linedown = convertView.findViewById(R.id.v_linedown);
			holder.v_lineup = convertView.findViewById(R.id.v_lineup);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.taskinfo = addMarkList.get(position);
		// INVISIBLE keeps the view's space, so the first row's layout matches the others.
		if(position == 0){
			holder.v_lineup.setVisibility(View.INVISIBLE);
		}else{
			holder.v_lineup.setVisibility(View.VISIBLE);
		}
		
		// Example with 3 items: row 0 hides the upper line, row 2 hides the lower line, and row 1
		// shows both. With a single item, both lines are hidden.
		if(position == addMarkList.size() - 1){
			holder.v_linedown.setVisibility(View.INVISIBLE);
		}else{
			holder.v_linedown.setVisibility(View.VISIBLE);
		}
		
		holder.tv_name.setText(holder.taskinfo.getName());
		// addtime is converted to a String before TimeUtils formats it.
		holder.tv_time.setText("时间："+TimeUtils.getFormatStringTime(String.valueOf(holder.taskinfo.getAddtime())));
		holder.tv_content.setText("内容："+holder.taskinfo.getContent());
		// A null or empty face URL falls back to the placeholder set by showImageForEmptyUri.
		imageLoader.displayImage(holder.taskinfo.getFaceurl(), holder.iv_image, options);
		return convertView;
	}
	
	private class ViewHolder {
		/**
		 * Set on every bind to the item currently shown.
		 */
		AddMark taskinfo;
		private ImageView iv_image;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_content;
		private View v_linedown;
		private View v_lineup;
	}

}
