/*
 * Binds a list of sign-in records to rows that show an avatar, author, time, type, address,
 * content text, status, review icons and an image grid. getView inflates or reuses a row, fills
 * its ViewHolder and caps the content at three lines. It then posts the holder and position to a
 * Handler, which checks the line count again when the message is handled and shows the expand
 * toggle only for longer text. Tapping the toggle switches that row between three lines and
 * unlimited lines, and tapping an image opens a pager over the large-image URLs. Tapping either
 * review icon opens the examine screen with a flag telling which icon was used.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.alrorio.R;

import java.util.ArrayList;

import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ToastUtil;

public class SignListAdapter extends BaseAdapter {
	private Context mContext;
	protected MessageConverter converter = new JsonMessageConverter();
	private ArrayList<ItemEntity> items;
	String TAG = "ProjectTastListAdapter";

	private final static int SHRINK_UP_STATE = 1;
	private final static int SPREAD_STATE = 2;

	/**
	 * Rows whose content needs more than this many lines get the expand toggle, and collapsed rows
	 * show at most this many lines.
	 */
	private static final int MAX_LINE = 3;
	/**
	 * Static, so one value is shared by every row and every adapter instance. A click first reads
	 * it back from its own row's line limit, so each row toggles from its own state.
	 */
	private static int mState = SHRINK_UP_STATE;
	/**
	 * Built once in the constructor and shared by every avatar load in this adapter.
	 */
	private DisplayImageOptions options;

	public SignListAdapter(Context ctx, ArrayList<ItemEntity> items, SignListActivity SignListActivity) {
		super();
		this.mContext = ctx;
		this.items = items;
		// The default avatar covers loading, a failed load and an empty URL, and decoded images
		// are cached in memory and on disk so rows scrolled back into view can reuse them.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		if (null == items)
			return 0;

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row position, not the record, when
		// the list changes.
		return position;
	}

	/**
	 * Stores the given list as the adapter's data; with bAdd false that same list is emptied
	 * first, and with bAdd true it is kept as it is.
	 */
	public void setItems(ArrayList<ItemEntity> items, boolean bAdd) {
		if (!bAdd) {
			if (null != items) {
				items.clear();
			}
		}
		this.items = items;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its views, while a recycled row gets
		// them back from the holder in its tag. Every field below must therefore be set on every
		// bind, or a reused row would keep values from its previous record.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_sign_list, null);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_creattime);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_signtype = (TextView) convertView
					.findViewById(R.id.tv_signtype);
			holder.tv_creatname = (TextView)convertView.findViewById(R.id.tv_creatname);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_avatar);

			holder.iv_examine = (ImageView) convertView
					.findViewById(R.id.iv_examine);
			holder.im_address=(ImageView)convertView.findViewById(R.id.im_address);
			holder.iv_overtime = (ImageView) convertView
					.findViewById(R.id.iv_overtime);
			holder.tv_develop = (TextView) convertView
					.findViewById(R.id.tv_develop);
			holder.ll_develop = (LinearLayout) convertView
					.findViewById(R.id.ll_develop);
			holder.gridview = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr_two);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ItemEntity itemEntity = items.get(position);
		String signType = itemEntity.getSign_type();
		String content = itemEntity.getContent();
		holder.tv_address.setText(itemEntity.getAddress());
		holder.tv_signtype.setText(signType);
		if(StringUtil.isBlank(itemEntity.getTypecolor())){
			holder.tv_address.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.tv_address.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		// A blank name clears the text so a reused row does not keep the previous record's name.
		if(StringUtil.isBlank(itemEntity.getName())){
			holder.tv_creatname.setText("");
		}else{
			holder.tv_creatname.setText(itemEntity.getName());
		}
		// Starts an asynchronous load, and the options show the default avatar until it finishes
		// or when the URL is empty.
		ImageLoader.getInstance().displayImage(itemEntity.getFace_url(),
				holder.iv_avatar, options);

		String createtime = itemEntity.getCreatetime();

		holder.tv_content.setText(content);
		holder.tv_time.setVisibility(View.VISIBLE);
		holder.tv_time.setText(createtime);

		// Each bind resets the row to the collapsed state and label, so a row expanded for one
		// record does not stay expanded when it is reused for another.
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.tv_develop.setText("显示更多");
		// Empty content hides both the text and the toggle.
		if (holder.tv_content.getText().equals("")) {
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			// getLineCount returns 0 while the TextView has no layout yet, so this check can hide
			// the toggle for long text; the Handler message posted below repeats the check later.
			int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG,
					"content:" + holder.tv_content.getText() + "   linecount:"
							+ lineCount);
			if (lineCount <= MAX_LINE) {
				holder.ll_develop.setVisibility(View.GONE);
			} else {
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}
		
		// A rightAudit of 0 hides the review icon; otherwise a blank audit log selects the
		// unreviewed drawable and any text selects the reviewed one.
		if (itemEntity.getRightAudit() == 0) {
			holder.iv_examine.setVisibility(View.GONE);
		} else {
			holder.iv_examine.setVisibility(View.VISIBLE);
			if (StringUtil.isBlank(itemEntity.getAuditlog())) {//未审批
				holder.iv_examine
						.setBackgroundResource(R.drawable.sign_no_examine);// 未审批
			} else {
				holder.iv_examine
						.setBackgroundResource(R.drawable.sign_yes_examine);// 已审批
			}
		}
		// The overtime icon appears only when showmenu is true; an overtimetag of 0 selects one
		// drawable, and any other value, negative included, selects the other.
		if (itemEntity.isShowmenu()) {
			holder.iv_overtime.setVisibility(View.VISIBLE);
			if (itemEntity.getOvertimetag() == 0) {
				holder.iv_overtime
						.setBackgroundResource(R.drawable.overtime_no_examine);// 未批阅
			} else {
				holder.iv_overtime
						.setBackgroundResource(R.drawable.overtime_yes_examine);// 已批阅
			}
		} else {
			holder.iv_overtime.setVisibility(View.GONE);

		}
		// A blank validity value hides the status; otherwise the value is wrapped in brackets, so
		// "x" shows as "[x]".
		if (StringUtil.isBlank(itemEntity.getIsvalid())) {
			holder.tv_status.setVisibility(View.GONE);
			
		}else{
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.tv_status.setText("["+itemEntity.getIsvalid()+"]");
		}
		// The position tag lets the Handler tell whether this row view still shows the record the
		// message was sent for.
		holder.tv_content.setTag(position);

		// Sending the message, instead of checking here, defers the line-count check until the
		// Handler runs after this bind returns, when the text may have been laid out.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		hanler.sendMessage(msg);

		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// Exactly four images go to the second grid and any other non-zero count goes to the
		// first; with no images or a null list, both grids are hidden. A new grid adapter is built
		// on every bind.
		if (imageUrls != null && imageUrls.size() != 0) {
			if (imageUrls.size() == 4) {
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.VISIBLE);
				holder.gridview_two.setAdapter(new NoScrollGridAdapter(
						mContext, imageUrls));
			} else {
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview_two.setVisibility(View.GONE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
						imageUrls));
			}
		} else {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped cell's index is used as the start index into the large-image array,
				// so bigImageUrls is read in the same order as imageUrls.
				String[] picUrls = bigImageUrls.toArray(new String[bigImageUrls.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);

			}
		});
		// Same handler as for the first grid; both are set on every bind whether or not the grid
		// is visible.
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String[] picUrls = bigImageUrls.toArray(new String[bigImageUrls.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);

			}
		});
		final ViewHolder holderRef = holder;
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's own maxLines decides the direction. A value of 3 means collapsed, so
				// the text expands to Integer.MAX_VALUE lines with the collapse label; any other
				// value collapses it back to 3 with the more label.
				mState = holderRef.tv_content.getMaxLines() == MAX_LINE ? SHRINK_UP_STATE : SPREAD_STATE;
				if (mState == SPREAD_STATE) {
					holderRef.tv_content.setMaxLines(MAX_LINE);
					// requestLayout makes the list re-measure the row at its new height.
					holderRef.tv_content.requestLayout();
					mState = SHRINK_UP_STATE;
					holderRef.tv_develop.setText("显示更多");

				} else if (mState == SHRINK_UP_STATE) {
					holderRef.tv_content.setMaxLines(Integer.MAX_VALUE);
					holderRef.tv_content.requestLayout();
					mState = SPREAD_STATE;
					holderRef.tv_develop.setText("收起");
				}
			}
		});
		holder.iv_examine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignExamineActivity.class);
				// Both icons send the record id converted with Integer.valueOf and its audit log;
				// flag 0 marks this review icon and flag 1 marks the overtime icon below.
				intent.putExtra("id", Integer.valueOf(itemEntity.getId()));
				intent.putExtra("flag", 0);
				intent.putExtra("auditlog", itemEntity.getAuditlog());
				mContext.startActivity(intent);
			}
		});
		holder.iv_overtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignExamineActivity.class);
				intent.putExtra("id", Integer.valueOf(itemEntity.getId()));
				intent.putExtra("flag", 1);
				intent.putExtra("auditlog", itemEntity.getAuditlog());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Created as an instance field, so it is bound to the looper of the thread that builds the
	 * adapter, and the messages posted by getView are handled after each bind returns.
	 */
	Handler hanler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ViewHolder holder = (ViewHolder) msg.obj;
				int mPos = msg.arg1;
				holder.tv_content.setMaxLines(MAX_LINE);
				int lineCount = holder.tv_content.getLineCount();
				int pos = Integer.parseInt(holder.tv_content.getTag()
						.toString());
				Logger.e(TAG, "content:" + holder.tv_content.getText()
						+ "   linecount:" + lineCount + "pos:" + pos + "    mPos:"
						+ mPos);
				// If the row view was recycled for another position before the message arrived,
				// the tags differ. For example, a message sent for 5 reaches a row now tagged 12,
				// and that row is only logged, because the newer bind's own message handles it.
				if (mPos == pos) {
					if (lineCount <= MAX_LINE) {
						holder.ll_develop.setVisibility(View.GONE);
					} else {
						holder.tv_content.setMaxLines(MAX_LINE);
						holder.ll_develop.setVisibility(View.VISIBLE);
					}
				} else {
					Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPos
							+ "   pos:" + pos);
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Shows the network error toast and returns false when no network is available; otherwise
	 * returns true with no toast.
	 */
	public boolean bShowNetWorkOk() {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext,
					mContext.getString(R.string.net_err));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Holds one row's looked-up views and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_status;
		private TextView tv_creatname;
		private TextView tv_time;
		private TextView tv_signtype;
		private TextView tv_content;
		private TextView tv_address;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private ImageView iv_overtime;
		private ImageView iv_examine;
		private ImageView im_address;
		private TextView tv_develop;
		private LinearLayout ll_develop;
	}

}
