/*
 * Lists SignType entries as rows whose text carries a checkbox drawable on the left. For a checked
 * entry the row also shows the current time, read by TimeUtils.getCurrentTime2 each time the row
 * is bound, so the time shown refreshes whenever the row is redrawn or rebound.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.bean.SignType;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

import org.lorreno.utils.TimeUtils;

public class SignTypeAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor argument, which may be null; getCount
	 * and getItem test for that.
	 */
	private List<SignType> mData = new ArrayList<SignType>();
	private Context mContext;

	public SignTypeAdapter(Context context, List<SignType> costlist) {
		mContext = context;
		mData = costlist;
	}

	public void setData(List<SignType> findlist) {
		mData = findlist;
	}
	
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the SignType itself, so a click handler can cast it. getItemId just echoes the
		// position.
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.commom_checkbox_way_layout, null);
			holder = new ViewHolder();
			holder.sign_type_tv = (TextView) convertView.findViewById(R.id.sign_type_tv);
			holder.tv_sign_time = (TextView) convertView.findViewById(R.id.tv_sign_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SignType visitType = mData.get(position);
	    holder.sign_type_tv.setText(visitType.getTitle());
	    if (visitType.isCheck()) {
	    	Drawable drawable = mContext.getResources().getDrawable(R.drawable.sign_checkbox_gou);
	    	// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
	    	// minimum size first.
	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    	holder.sign_type_tv.setCompoundDrawables(drawable, null, null, null);
	    	holder.tv_sign_time.setText(TimeUtils.getCurrentTime2());
	    } else {
	    	Drawable drawable = mContext.getResources().getDrawable(R.drawable.sign_checkbox);
	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    	holder.sign_type_tv.setCompoundDrawables(drawable, null, null, null);
	    	// Clears text a recycled row may still hold from a checked entry.
	    	holder.tv_sign_time.setText("");
	    }
		return convertView;
	}

	private class ViewHolder {
		private TextView sign_type_tv;
		private TextView tv_sign_time;
	}

}
