package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alrorio.R;
import com.dravetec.bean.FieldManagerPhoneBook;
import com.zalrador.widget.Sidebar;

import java.util.List;

/**
 * 外勤人员列表: one row per person with the latest sign-out time and place. The list comes sorted by
 * the first letter of the header, and a letter row is shown above the first person of each letter.
 * The side bar finds its rows through getItem.
 */
public class FieldManagerPhoneBookAdapter extends ArrayAdapter<FieldManagerPhoneBook> {

	private int res;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public FieldManagerPhoneBookAdapter(Context context, int resource, List<FieldManagerPhoneBook> objects) {
		super(context, resource, objects);
		this.res = resource;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(res, null);
			holder = new ViewHolder();
			holder.tv_header = (TextView) convertView.findViewById(R.id.header);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_curtime);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FieldManagerPhoneBook item = getItem(position);
		String letter = Sidebar.letterOf(item.getHeader());
		// The letter row is shown only above the first person of a letter.
		if (position == 0 || !letter.equals(Sidebar.letterOf(getItem(position - 1).getHeader()))) {
			holder.tv_header.setVisibility(View.VISIBLE);
			holder.tv_header.setText(letter);
		} else {
			holder.tv_header.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(item.getFaceurl(), holder.iv_avatar, options);
		holder.tv_name.setText(item.getName());
		holder.tv_time.setText(item.getCurtime());
		holder.tv_location.setText(item.getLocation());
		return convertView;
	}

	class ViewHolder {
		TextView tv_header;
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_time;
		TextView tv_location;
	}
}
