/*
 * Shows a list of meetings, each row with the meeting name, address, date range and a generated QR
 * code image. The QR payload is "meetingsign:" followed by the meeting id, the record id and the
 * qrcode value, joined by colons. Tapping the image starts MyQrcodeFragment through an Intent and
 * passes that same string as the "qrcode" extra.
 */
package com.zalrador.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.bean.MyMeeting;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.utils.ImageUtils;
import com.alrorio.R;
import com.dravetec.my.activity.MyQrcodeFragment;

import java.util.ArrayList;

import org.lorreno.utils.TimeUtils;

public class QrcodeListAdapter extends BaseAdapter {

	private ArrayList<MyMeeting> items;
	private Context mContext;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected MessageConverter converter = new JsonMessageConverter();
	private DisplayImageOptions options;
	public QrcodeListAdapter(Context ctx,ArrayList<MyMeeting> items) {
		this.mContext = ctx;
		this.items = items;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_image) // resource or drawable
		.showImageOnFail(R.drawable.default_image) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Only replaces the reference; a redraw needs a separate notifyDataSetChanged call.
	 */
	public void setItems(ArrayList<MyMeeting> items) {
		this.items = items;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row inflates the layout and stores its views in a holder tag; recycled rows read
		// the holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_qrcode_list, null);
			holder.meeting_name_tv = (TextView) convertView.findViewById(R.id.meeting_name_tv);
			holder.meeting_date_tv = (TextView) convertView.findViewById(R.id.meeting_date_tv);
			holder.meeting_add_tv = (TextView) convertView.findViewById(R.id.meeting_add_tv);
			holder.qrcode_im = (ImageView) convertView.findViewById(R.id.qrcode_im);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can use the item bound to this row.
		final MyMeeting itemEntity = items.get(position);
		holder.meeting_name_tv.setText(itemEntity.getMeetingname());
		holder.meeting_add_tv.setText(itemEntity.getAddress());
		// Start and end dates are each formatted by TimeUtils.getFormatStringTime2 and joined with
		// "到".
		holder.meeting_date_tv.setText(TimeUtils.getFormatStringTime2(itemEntity.getDatestart())+"到"+TimeUtils.getFormatStringTime2(itemEntity.getDateend()));
		holder.meeting_name_tv.setText(itemEntity.getMeetingname());
		// A new QR drawable is generated on every bind and set as the background. For example,
		// meeting id 12, record id 5 and qrcode "abc" give the payload "meetingsign:12:5:abc".
		holder.qrcode_im.setBackgroundDrawable(ImageUtils.generateQRCode("meetingsign:"+itemEntity.getMeetingId()+":"+itemEntity.getId()+":"+itemEntity.getQrcode(), mContext));
		
		// Reattached on every bind so a recycled row opens the payload for its current meeting.
		holder.qrcode_im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyQrcodeFragment.class);
				// Uses exactly the same payload as the row image, so the opened screen matches the
				// code shown in the list.
				intent.putExtra("qrcode", "meetingsign:"+itemEntity.getMeetingId()+":"+itemEntity.getId()+":"+itemEntity.getQrcode());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches the row's views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder{
		private TextView meeting_name_tv,meeting_date_tv,meeting_add_tv;
		private ImageView qrcode_im;
	}
}
