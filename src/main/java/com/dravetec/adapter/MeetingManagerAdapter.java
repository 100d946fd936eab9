/*
 * A list adapter that shows MeetingManager rows: name, a date range, a status label, an address
 * and an optional QR code image. The flag decides whether a row shows a plain status label or a
 * clickable status area and settings button. isLook decides whether those controls act or only
 * show a no-permission toast. Tapping the status area opens a popup of four status choices
 * (showWindow). Picking one posts the new status (changeStatus), and when the server returns resid
 * "0" the row's state is updated locally and the list redraws.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.bean.MeetingManager;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.TimeUtils;
import org.lorreno.utils.ToastUtil;

public class MeetingManagerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MeetingManager> mData = new ArrayList<MeetingManager>();
	/**
	 * 0 gives the read-only layout; any other value shows the editable status area and settings
	 * button.
	 */
	private int flag = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private LinearLayout layout; // 下拉框的布局
	private ListView listView; // 列表
	/**
	 * Rebuilt on each showWindow call and set to null once a choice is made.
	 */
	private PopupWindow popupWindow;
	/**
	 * The popup's status labels. Their order fixes the statusid sent: index 0 to 2 is sent as is,
	 * and index 3 is sent as -1.
	 */
	private List<String> list = new ArrayList<String>();

	private MyspinnerAdapter adapter;
	/**
	 * Turns the raw JSON reply into a map in parseResponse.
	 */
	protected MessageConverter converter = new JsonMessageConverter();
	
	/**
	 * When true, the status area opens the popup. When false, the status area and the settings
	 * button show a no-permission toast instead.
	 */
	private boolean isLook;

	public MeetingManagerAdapter(int flag, Context context,
			ArrayList<MeetingManager> findlist,boolean isLook) {
		mContext = context;
		mData = findlist;
		this.isLook = isLook;
		this.flag = flag;

		list.add("未开始");
		list.add("已开始");
		list.add("已结束");
		list.add("已作废");

		// The my_qrcode drawable stands in while loading, on failure and for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.my_qrcode)
				.showImageOnFail(R.drawable.my_qrcode).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.my_qrcode)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Like setmData, this only replaces the reference; notifyDataSetChanged must follow for the
	 * rows to update.
	 */
	public void setData(ArrayList<MeetingManager> findlist) {
		mData = findlist;
	}

	@Override
	public int getCount() {
		return (mData == null || mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return (mData == null || mData == null) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_meeting_manager_list, null);
			holder = new ViewHolder();
			holder.meeting_name_tv = (TextView) convertView
					.findViewById(R.id.meeting_name_tv);
			holder.meeting_date_tv = (TextView) convertView
					.findViewById(R.id.meeting_date_tv);
			holder.meeting_state_tv = (TextView) convertView
					.findViewById(R.id.meeting_state_tv);
			holder.meeting_state_tv2 = (TextView) convertView
					.findViewById(R.id.meeting_state_tv2);
			holder.meeting_add_tv = (TextView) convertView
					.findViewById(R.id.meeting_add_tv);
			holder.sign_tv = (TextView) convertView.findViewById(R.id.sign_tv);
			holder.hw_tv = (TextView) convertView.findViewById(R.id.hw_tv);
			holder.cd_tv = (TextView) convertView.findViewById(R.id.cd_tv);
			holder.set_tv = (TextView) convertView.findViewById(R.id.set_tv);
			holder.c_tv = (TextView) convertView.findViewById(R.id.c_tv);
			holder.p_rl = (RelativeLayout) convertView.findViewById(R.id.p_rl);
			holder.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
			holder.qrcode_im = (ImageView) convertView
					.findViewById(R.id.qrcode_im);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MeetingManager meetingManager = mData.get(position);
		final int state = meetingManager.getState();
		// Both branches set every affected view, so a recycled row never keeps the other mode's
		// visibility.
		if (flag == 0) {
			holder.rela.setVisibility(View.GONE);
			holder.meeting_state_tv2.setVisibility(View.VISIBLE);
			holder.set_tv.setEnabled(false);
			holder.set_tv.setVisibility(View.GONE);
		} else {
			holder.rela.setVisibility(View.VISIBLE);
			holder.meeting_state_tv2.setVisibility(View.GONE);
			holder.set_tv.setEnabled(true);
			holder.set_tv.setVisibility(View.VISIBLE);
		}

		holder.meeting_name_tv.setText(meetingManager.getName());
		// Both ends are formatted by TimeUtils and joined by a separator character into one label.
		holder.meeting_date_tv.setText(TimeUtils
				.getFormatStringTime2(meetingManager.getDatestart())
				+ "到"
				+ TimeUtils.getFormatStringTime2(meetingManager.getDateend()));
		holder.meeting_state_tv.setText(StringUtil.getMeetingState(state));
		holder.meeting_state_tv2.setText(StringUtil.getMeetingState(state));
		holder.meeting_add_tv.setText(meetingManager.getAddress());
		// A blank QR URL hides the image, so no load starts for it.
		if (StringUtil.isBlank(meetingManager.getQrcodeimg())) {
			holder.qrcode_im.setVisibility(View.GONE);
		} else {
			holder.qrcode_im.setVisibility(View.VISIBLE);
			imageLoader.displayImage(meetingManager.getQrcodeimg(),
					holder.qrcode_im, options);
		}
		
		holder.qrcode_im.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A one-element array with index 0 opens the image pager on the QR code alone.
				String[] picUrls = { meetingManager.getQrcodeimg() };

				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", 0);
				mContext.startActivity(intent);
			}

		});
		// A click listener makes the view clickable, so taps on these views are consumed and do
		// nothing.
		holder.hw_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.cd_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		holder.set_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With permission this click does nothing.
				if(!isLook){
					ToastUtil.showMessage(mContext, "没有操作权限");
				}
			}
		});
		holder.c_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		holder.p_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		holder.rela.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isLook){
					// The row's position, the meeting id as a string and its current state are
					// captured here for the popup.
					showWindow(v, position, meetingManager.getId() + "",state);
				}else{
					ToastUtil.showMessage(mContext, "没有操作权限");
				}
			}
		});

		return convertView;
	}

	/**
	 * The status argument is not read here.
	 */
	public void showWindow(View v, final int position,final String meetingId, int status) {
		// 加载popupWindow的布局文件
		adapter = new MyspinnerAdapter(mContext, list);
		layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(v);
		// The width is a fixed 400 pixels.
		popupWindow.setWidth(400);
		// The four labels added in the constructor fit under the limit of six, so the popup wraps
		// its content. A longer list would be capped at two fifths of the screen height.
		if (list.size() <= 6)
			popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		else
			popupWindow.setHeight(ScreenUtil.getHeight(mContext) * 2 / 5);
		// A background, outside touches and focus are set so that tapping outside the popup closes
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				popupWindow.dismiss();
				// Dropped after dismissal, since the next showWindow builds a new popup.
				popupWindow = null;
				// the last entry means "voided", sent as -1
				if(pos ==3){
					pos =-1;
				}
				// The row's position and meeting id come from the captured arguments, not from the
				// popup's own row.
				changeStatus(mContext, position, mData, meetingId,pos);
			}
		});

	}

	public void setmData(ArrayList<MeetingManager> mData) {
		this.mData = mData;
	}

	/**
	 * Shows a loading dialog, posts the meeting id and the new status to the meeting status
	 * endpoint, and hides the loading dialog on every reply, success or failure.
	 */
	public void changeStatus(final Context mContext, final int position,
			final ArrayList<MeetingManager> mData,final String meeting_id,final int statusid) {
		DialogLoading.getInstance().showLoading(mContext);
		// Taken before the request so that the success callback updates this same object.
		final MeetingManager itemEntity = mData.get(position);
		JSONObject jObj = new JSONObject();
		try {
			// The id arrives as a string (getId() plus "") and is turned back into an Integer for
			// the JSON body.
			jObj.put("meetingid", Integer.valueOf(meeting_id));
			jObj.put("statusid", statusid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.newPost(mContext, "/meeting/status/", jObj,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							Map<String, Object> errorResponse) {
						DialogLoading.getInstance().dimissLoading();
						ToastUtil.showMessage(mContext, R.string.connect_failure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, Map<String, Object> response) {
						DialogLoading.getInstance().dimissLoading();
						if (response != null) {
							// A resid other than "0" is a server refusal and its resmsg is shown.
							// Only "0" changes local state.
							if (!response.get("resid").toString().equals("0")) {
								String msg = response.get("resmsg").toString();
								ToastUtil.showMessage(mContext, msg);
							} else {
								// Writing statusid into state means the next bind shows the new
								// label. For example, picking the fourth entry stores -1.
								itemEntity.setState(statusid);
								mData.set(position, itemEntity);
								setData(mData);
								notifyDataSetChanged();
							}
						} else {
							ToastUtil.showMessage(mContext, R.string.connect_failure);
						}

					}

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						// Called by the handler before onSuccess or onFailure, so response there
						// is this map or null.
						return converter.convertStringToMap(rawJsonData);
					}
				});
	}

	/**
	 * Holds the row's views so getView does not repeat findViewById on recycled rows. Unlike
	 * FindAdapter's holder, it is not a listener; getView sets new listeners on each bind.
	 */
	private class ViewHolder {
		private TextView meeting_name_tv;
		private TextView meeting_date_tv;
		private TextView meeting_state_tv;
		private TextView meeting_state_tv2;
		private TextView meeting_add_tv;
		private TextView sign_tv;
		private TextView hw_tv;
		private TextView cd_tv;
		private TextView set_tv;
		private TextView c_tv;
		private ImageView qrcode_im;
		private RelativeLayout p_rl;
		private RelativeLayout rela;
	}

}
