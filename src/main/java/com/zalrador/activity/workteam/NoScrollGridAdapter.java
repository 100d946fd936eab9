package com.zalrador.activity.workteam;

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
 * Thumbnails of a list of image URLs for a NoScrollGridView, loaded with Universal Image Loader.
 * The list is kept by reference.
 */
public class NoScrollGridAdapter extends BaseAdapter {

	private Context mContext;
	protected List<String> imageUrls;
	private DisplayImageOptions options;

	public NoScrollGridAdapter(Context ctx, List<String> imageUrls) {
		this.mContext = ctx;
		this.imageUrls = imageUrls;
		// default_image shows while loading, on failure and for an empty URL
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_noscroll_grid, null);
		}
		ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
		ImageLoader.getInstance().displayImage(imageUrls.get(position), iv_image, options);
		return convertView;
	}
}
