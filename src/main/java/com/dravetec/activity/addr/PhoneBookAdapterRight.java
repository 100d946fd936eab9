/*
 * Binds each PhoneBookInfo row of a people picker: getView shows a letter row when the row's
 * letter differs from the row above, loads the avatar, and shows a checkbox only in choosing
 * modes. A checkbox click goes to setCheck, which edits the checkedChildren id list and mirrors
 * the change in the activity's bottom bar. updateItemCheck handles the other direction, when the
 * bottom bar drops a person. Both end with notifyDataSetChanged, so every visible checkbox is
 * redrawn from checkedChildren.
 */
package com.dravetec.activity.addr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.widget.Sidebar;
import com.alrorio.R;
import com.dravetec.bean.PhoneBookInfo;

import java.util.List;

/**
 * Right-hand people list, sorted by header, with a letter row above the first person of each
 * letter. In the modes that choose people (1 and 4 many, 2 one) each row has a checkbox; a check
 * is kept in checkedChildren and shown in the activity's bottom bar.
 */
class PhoneBookAdapterRight extends ArrayAdapter<PhoneBookInfo> {

	private SelectPhoneBookActivity activity;
	private int res;
	private int mode;
	/**
	 * User ids of checked people. The constructor keeps the caller's list by reference, so the
	 * activity sees every add and remove made here.
	 */
	private List<String> checkedChildren;
	/**
	 * The default avatar shows while loading, on failure and for an empty url; images are cached
	 * in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	public PhoneBookAdapterRight(SelectPhoneBookActivity activity, int resource, List<PhoneBookInfo> objects, int mode,
			List<String> checkedChildren) {
		super(activity, resource, objects);
		this.activity = activity;
		this.res = resource;
		this.mode = mode;
		this.checkedChildren = checkedChildren;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(res, null);
			holder = new ViewHolder();
			holder.tv_header = (TextView) convertView.findViewById(R.id.header);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhoneBookInfo info = getItem(position);
		String letter = Sidebar.letterOf(info.getHeader());
		// Needs the list sorted by header. If letterOf gives the same letter for rows 0 and 1 and
		// another for row 2, only rows 0 and 2 show the letter row.
		if (position == 0 || !letter.equals(Sidebar.letterOf(getItem(position - 1).getHeader()))) {
			holder.tv_header.setVisibility(View.VISIBLE);
			holder.tv_header.setText(letter);
		} else {
			holder.tv_header.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(info.getFaceurl(), holder.iv_avatar, options);
		holder.tv_name.setText(info.getUsername());
		// Any other mode hides the checkbox, but its checked state is still bound below.
		boolean choose = mode == SelectPhoneBookActivity.MODE_MULTI_SELECT || mode == SelectPhoneBookActivity.MODE_SINGLE_SELECT
				|| mode == SelectPhoneBookActivity.MODE_SINGLE_PHONEBOOK;
		holder.checkBox.setVisibility(choose ? View.VISIBLE : View.GONE);
		// Set on every bind because the view may be recycled from another person's row.
		holder.checkBox.setChecked(checkedChildren.contains(info.getUserid()));
		// A click listener fires only on a user tap, not on the setChecked above. By the time it
		// runs the box has already toggled, so isChecked() gives the new state.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCheck(info, holder.checkBox.isChecked());
			}
		});
		return convertView;
	}

	/**
	 * Checking adds the id to checkedChildren and the person to the bottom bar; unchecking removes
	 * both.
	 */
	private void setCheck(PhoneBookInfo info, boolean check) {
		if (check) {
			// single select: the new choice replaces the old one
			if (mode == SelectPhoneBookActivity.MODE_SINGLE_SELECT) {
				// Each earlier choice is removed from the bottom bar before the list is cleared,
				// so at most one id remains.
				for (String userid : checkedChildren) {
					activity.getBottomView().deleteData(userid);
				}
				checkedChildren.clear();
			}
			checkedChildren.add(info.getUserid());
			activity.addBottomData(info);
		} else {
			checkedChildren.remove(info.getUserid());
			activity.getBottomView().deleteData(info.getUserid());
		}
		notifyDataSetChanged();
	}

	/** The person was taken out of the bottom bar: uncheck the row. */
	public void updateItemCheck(PhoneBookInfo info) {
		// The bottom bar has already dropped the person, so only the list changes here.
		checkedChildren.remove(info.getUserid());
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_header;
		CheckBox checkBox;
		ImageView iv_avatar;
		TextView tv_name;
	}
}
