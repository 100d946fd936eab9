package com.zalrador.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrorio.R;

/**
 * Pictures of a list of image URLs for a GridView, loaded with Universal Image Loader. The list
 * is kept by reference; setItems swaps it and does not notify.
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> items;
	private DisplayImageOptions options;

	public PhotoListAdapter(Context ctx, List<String> items) {
		this.mContext = ctx;
		this.items = items;
		// default_image shows while loading, on failure and for an empty URL
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	public void setItems(List<String> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_photo_list, null);
		}
		ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage(items.get(position), iv_photo, options);
		return convertView;
	}
}
