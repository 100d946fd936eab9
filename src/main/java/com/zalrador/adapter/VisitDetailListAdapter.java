/*
 * Binds a list of Visit records to list rows and handles each row's actions: viewing images,
 * opening a user's profile, praising a visit and deleting one's own comment. getView reuses rows
 * through ViewHolder and fills in the text, image grids, praise line and comment rows. It then
 * posts a message to the handler, so the content's line count is checked again after the row has
 * been laid out; that count decides whether the expand toggle shows. The praise popup leads to
 * praise, and a long press on one's own comment leads through delDialog to deleteComment. Both
 * send a request and, on success, rebuild that Visit's praise or comment list from the response,
 * store it back into the shared items list and call notifyDataSetChanged so the row is bound
 * again.
 */
package com.zalrador.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.bean.Visit;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.customer.VisitDetailListActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.TitlePopupView;
import com.alrorio.R;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.ScreenUtil;
import org.lorreno.utils.ToastUtil;

/**
 * Holds the item list by reference, so the praise and delete callbacks change the same list that
 * getView reads. They write the updated Visit back at its row position before refreshing.
 */
public class VisitDetailListAdapter extends BaseAdapter
{
	String TAG = "DailyListAdapter";
	
	private static final int SHRINK_UP_STATE = 1;// 收起状态
	private static final int SPREAD_STATE = 2;// 展开状态
	/**
	 * Collapsed line limit for the content text, and also the threshold for the toggle. Content of
	 * 5 laid-out lines shows "显示更多", while content of 3 lines or fewer hides it.
	 */
	private static final int MAX_LINE = 3;
	/**
	 * One state shared by every row and every adapter instance; the expand toggle first reads it
	 * again from its own row's line limit, so each row expands and collapses on its own.
	 */
	private static int mState = SHRINK_UP_STATE;
	private Context mContext;

	private ArrayList<Visit> items;
	protected MessageConverter converter = new JsonMessageConverter();
	private DisplayImageOptions options;
	private Dialog dialog;
	/**
	 * Used only when the server rejects a praise, to ask the activity to reload its data.
	 */
	VisitDetailListActivity m_activity;

	public VisitDetailListAdapter(Context ctx, ArrayList<Visit> items, VisitDetailListActivity activity)
	{
		mContext = ctx;
		this.items = items;
		m_activity = activity;
		// Rows without an avatar URL, and rows whose image is still loading or failed to load, all
		// show the default avatar. Loaded images are cached in memory and on disk, so scrolling
		// back does not fetch them again.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	@Override
	public int getCount()
	{
		// A null list counts as zero rows, so getView and getItem are not reached for it.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}


	/**
	 * Only swaps the list reference and does not refresh; callers must follow it with
	 * notifyDataSetChanged, as praise and deleteComment do.
	 */
	public void setItems(ArrayList<Visit> items)
	{
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// New rows are built only when there is no recycled view; otherwise the holder stored
			// in the tag is reused, so every field below must be reset on each bind.
			convertView = View.inflate(mContext, R.layout.item_visitdetail_list, null);
			
			holder.iv_avatar = (ImageView)convertView.findViewById(R.id.iv_trends_avatar);
			holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_next_visit_time = (TextView)convertView.findViewById(R.id.tv_next_visit_time);
			holder.tv_reason = (TextView)convertView.findViewById(R.id.tv_reason);
			holder.tv_add = (TextView)convertView.findViewById(R.id.tv_add);
			holder.gridview = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr_two);
			holder.tv_time = (TextView)convertView.findViewById(R.id.time);
			holder.ll_logtrends = (LinearLayout)convertView.findViewById(R.id.ll_logtrends);
			holder.ll_develop = (LinearLayout)convertView.findViewById(R.id.ll_develop);
			holder.tv_develop = (TextView)convertView.findViewById(R.id.tv_develop);
			holder.iv_expand = (ImageView)convertView.findViewById(R.id.iv_expand);
			holder.praise_ll= (LinearLayout) convertView.findViewById(R.id.praise_ll);
			holder.praise_tv = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.add_comment_ll = (LinearLayout) convertView.findViewById(R.id.add_comment_ll);
			holder.ll_expand = (LinearLayout) convertView.findViewById(R.id.ll_expand);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		final Visit itemEntity = items.get(position);
		final String content =  itemEntity.getContent();
		// praise_times must be a decimal integer string, or parseInt throws here and the row
		// cannot be bound. A value of 0 hides the praise line at the check further down.
		int praiseTimes = Integer.parseInt(itemEntity.getPraise_times());
		ArrayList<Praise> praiseList = itemEntity.getPraiseList();
		ArrayList<Comment> commentList = itemEntity.getCommentList();
		
		holder.tv_title.setText("" + itemEntity.getName());
	
		// 内容
		holder.tv_content.setText(content);
		holder.tv_reason.setText("事由:" + itemEntity.getReason());
		holder.tv_add.setText(itemEntity.getAddress());
		holder.tv_time.setText(itemEntity.getCreatetime());
		//下次拜访日期
		holder.tv_next_visit_time.setText("下次拜访日期:" +itemEntity.getNextTime());
		
		
		// Resets the limit and label on every bind, because a recycled row may still be expanded
		// from the position it showed before.
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.tv_develop.setText("显示更多");

	
		if (holder.tv_content.getText().equals(""))
		{
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		}
		else
		{
			holder.tv_content.setVisibility(View.VISIBLE);
			// Before the TextView has been laid out, getLineCount reports 0, so this first check
			// can hide the toggle wrongly. The handler message posted below repeats the check
			// after layout.
			final int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG, "content:" + holder.tv_content.getText() + "   linecount:" + lineCount);
			if (lineCount <= MAX_LINE)
			{
				holder.ll_develop.setVisibility(View.GONE);
			}
			else
			{
				holder.tv_content.setMaxLines(MAX_LINE);// 必须设置最大显示行数，否则当你滚动到屏幕之外再滚动回来，文本内容会完全展开
				holder.tv_content.setText(content);// 必须重新设置文本内容，否则可能会显示不全
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}	
		// Records which position this TextView currently shows, so the handler can tell whether
		// the row was reused for another position before the message arrived.
		holder.tv_content.setTag(position);
		// 布局完成后再检查行数，决定是否显示“显示更多”
		Message msg = new Message();
		// what 0 selects the line-count case in the handler; obj carries the holder and arg1
		// carries the position that was bound.
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		hanler.sendMessage(msg);
		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		// The large image URLs are what the viewer opens; the grids show the thumbnail list. A
		// cell's index is used directly as the index into this list, so both lists are expected in
		// the same order.
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		if (imageUrls == null || imageUrls.size() == 0)
		{
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}
		else
		{
			// Exactly four images go to the second grid and any other non-zero count goes to the
			// first; only one grid is ever visible.
			if (imageUrls.size() == 4)
			{
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.VISIBLE);
				holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext, imageUrls));
			}
			else
			{
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview_two.setVisibility(View.GONE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, imageUrls));
			}
		}
		// Visibility follows the praise_times count, while the displayed names come from the
		// praise list.
		if (praiseTimes == 0)
		{
			holder.praise_ll.setVisibility(View.GONE);
		} else
		{
			holder.praise_ll.setVisibility(View.VISIBLE);
			holder.praise_tv.setText(formatPraiseList(praiseList));
		}
		// Both the praise list and the comment list must be non-null, because size() is called on
		// each. The praise count only decides whether the first comment row draws its top divider.
		addCommentList(itemEntity.getPraiseList().size(), holder.add_comment_ll, commentList, itemEntity.getId(), position);
		
		ImageLoader.getInstance().displayImage(itemEntity.getFaceurl(), holder.iv_avatar, options);

		/**
		 * 跳转至图片浏览界面
		 */
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{

				String[] picUrls = bigImageUrls.toArray(new String[bigImageUrls.size()]);

				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{

				String[] picUrls = bigImageUrls.toArray(new String[bigImageUrls.size()]);

				Intent intent = new Intent(mContext, ImagePagerActivity.class);
				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);
				mContext.startActivity(intent);
			}
		});
		final ViewHolder holder1 = holder;
		holder.ll_develop.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The current state is taken from the TextView itself rather than from the shared
				// field. A limit of exactly 3 means collapsed, so the click expands to
				// Integer.MAX_VALUE lines and the label becomes "收起"; any other limit collapses
				// back to 3 lines.
				mState = holder1.tv_content.getMaxLines() == MAX_LINE ? SHRINK_UP_STATE : SPREAD_STATE;
				if (mState == SPREAD_STATE)
				{

					holder1.tv_content.setMaxLines(MAX_LINE);
					holder1.tv_content.requestLayout();
					mState = SHRINK_UP_STATE;
					holder1.tv_develop.setText("显示更多");
				}
				else if (mState == SHRINK_UP_STATE)
				{
					holder1.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder1.tv_content.requestLayout();
					mState = SPREAD_STATE;
					holder1.tv_develop.setText("收起");
				}
			}
		});
		
		
		
		holder.ll_logtrends.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
						
			}
		});
		
		holder.iv_avatar.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Tapping an avatar does nothing when the application's user name equals the
				// visit's user id; otherwise it opens that user's profile with the id as an extra.
				if(MyApplication.getInstance().getUserName().equals(itemEntity.getUserID())){
					return;
				}else{
					Intent intent = new Intent(mContext, FriendsDetailActivity.class);
					intent.putExtra(CommKey.key_userid, itemEntity.getUserID());
					mContext.startActivity(intent);
					
				}
			}
		});
		holder.iv_expand.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is anchored to whichever view was tapped; both the icon and its
				// surrounding layout open it for this visit's id.
				popupWindow(v, position, itemEntity.getId());

			}
		});
		
		holder.ll_expand.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popupWindow(v, position, itemEntity.getId());
			}
		});
		
		
		return convertView;
	}
	class ViewHolder{
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_reason;
		private TextView tv_add;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private TextView tv_time;
		private LinearLayout ll_logtrends;
		private TextView tv_develop;//显示更多
		private LinearLayout ll_develop;//显示更多
		private ImageView iv_expand;
		private LinearLayout praise_ll;
		private TextView praise_tv;
		private LinearLayout add_comment_ll;
		private LinearLayout ll_expand;
		private TextView tv_next_visit_time;
	}
	private TitlePopupView titlePopupWindow;
	/**
	 * Builds a new popup on every call, sized 165 by 40 dp converted to pixels. Any click inside
	 * dismisses it, but only the praise item sends a request.
	 */
	protected void popupWindow(View v, final int position, final String dynamic_id)
	{
		titlePopupWindow = new TitlePopupView(mContext, ScreenUtil.dip2px(mContext, 165), ScreenUtil.dip2px(mContext,40));
		titlePopupWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlePopupWindow.dismiss();
				if (v.getId() == R.id.popu_praise) {
					praise(mContext, position, items, dynamic_id);
				}
			}
		});
		titlePopupWindow.setAnimationStyle(R.style.cricleBottomAnimation);
		titlePopupWindow.show(v);
	}
	
	
	
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built the adapter. Each message is handled only after the current getView call has returned.
	 */
	Handler hanler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case 0:
					ViewHolder holder = (ViewHolder) msg.obj;
					int mPosition = msg.arg1;
					
					// The limit is set again before reading the count, so an expanded row is
					// measured against the collapsed limit.
					holder.tv_content.setMaxLines(MAX_LINE);
					final int lineCount = holder.tv_content.getLineCount();
					int pos = Integer.parseInt(holder.tv_content.getTag().toString());
					Logger.e(TAG, "content:" + holder.tv_content.getText() + "   linecount:" + lineCount + "pos:" + pos + "    mPos:" + mPosition);
					// If the tag no longer matches the posted position, the row now shows another
					// item. That item's own message will decide the toggle, so this one changes
					// nothing.
					if (mPosition == pos)
					{
						if (lineCount <= MAX_LINE)
						{
							holder.ll_develop.setVisibility(View.GONE);
						}
						else
						{
							holder.tv_content.setMaxLines(MAX_LINE);// 必须设置最大显示行数，否则当你滚动到屏幕之外再滚动回来，文本内容会完全展开
							holder.ll_develop.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// 该视图已被复用到其他位置
						Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition + "   pos:" + pos);
					}
					break;
	
				default:
					break;
			}
		};
	};
	
	
	private void addCommentList(int praiseSize, LinearLayout _addLL, ArrayList<Comment> _commentList, String _id, final int _position)
	{
		// Recycled rows still hold the comment views of their previous item, so the container is
		// emptied before each rebuild; without this, comments would pile up on scrolling.
		_addLL.removeAllViews();
		
		final int size = _commentList.size();
		if (size == 0)
		{
			_addLL.setVisibility(View.GONE);
		} else
		{
			_addLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++)
			{
				final Comment comment = _commentList.get(i);
				View inflate = LayoutInflater.from(mContext).inflate(R.layout.dymic_comment_linearlayout, null);
				View line_view = inflate.findViewById(R.id.line_view);
				// Only the first comment row shows the divider, and only when the visit also has
				// praises, which separates the praise line from the comment block.
				if (i == 0 && praiseSize > 0)
				{
					line_view.setVisibility(View.VISIBLE);
				} else
				{
					line_view.setVisibility(View.GONE);
				}
				final LinearLayout add_com_ll = (LinearLayout) inflate.findViewById(R.id.add_com_ll);
				TextView comment_name = (TextView) inflate.findViewById(R.id.comment_name);
				TextView comment_content = (TextView) inflate.findViewById(R.id.comment_content);
				
				// A comment with a blank reply name shows only the author. Otherwise the author
				// and the replied-to name go through StringUtil's formatter together.
				if (StringUtil.isBlank(comment.getReply_name()))
				{
					comment_name.setText("" + comment.getName());
				} else
				{
					comment_name.setText(StringUtil.formatCommentTextColor2(comment.getName(), comment.getReply_name()));
				}
				comment_content.setText("" + comment.getContent());
				
				add_com_ll.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
					}
				});
				
				add_com_ll.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						// Only comments whose author id matches the stored user id offer deletion;
						// the long press returns false, so the event is not reported as consumed.
						if (comment.getUserid().equals(SharedPreferencesUtil.readUserid(mContext))) {
							delDialog(_position, comment.getId(), 1);
						}
						return false;
					}
				});
				_addLL.addView(inflate);
			}
		}
	}
	
	
	/**
	 * 删除dialog
	 */
	protected void delDialog(final int position, final String dynamic_id, int flag)
	{
		// The dialog is kept in a field so the button listeners can dismiss it; each call replaces
		// it with a new one.
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		
		// Flag 0 titles the dialog for deleting a post; every other value titles it for deleting a
		// comment, which is the only flag passed in this adapter.
		if (flag == 0)// 删除朋友圈
		{
			tv_title.setText("您确定删除本条状态?");
		} else
		{
			tv_title.setText("您确定删除本条评论?");
		}
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			
				// The id this dialog received is sent as the comment id, together with the visit
				// id at the given position.
				deleteComment(mContext, position, items, dynamic_id);
				
			}
		});
		dialog.show();
	}
	public void praise(final Context mContext, final int position, final ArrayList<Visit> items, final String dynamic_id)
	{
		// Without a network connection, a message is shown and no request or loading indicator is
		// started.
		if (!bShowNetWorkOk())
		{
			return;
		}
		DialogLoading.getInstance().showLoading(mContext);
		
		final Visit itemEntity = items.get(position);
		
		JSONObject jObj = new JSONObject();
		try
		{
			// The visit id must be numeric. Integer.valueOf throws NumberFormatException for other
			// text, and only JSONException is caught here.
			jObj.put("visitid", Integer.valueOf(dynamic_id));
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		HttpUtilQdbEx.newPost(mContext, "/customer/visit/praise/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>()
		{
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Map<String, Object> errorResponse)
			{
				DialogLoading.getInstance().dimissLoading();
				ToastUtil.showMessage(mContext, R.string.connect_failure);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response)
			{
				DialogLoading.getInstance().dimissLoading();
				if (response != null)
				{
					Logger.e(TAG, "onSuccess:" + response);
					com.alibaba.fastjson.JSONObject jsonb = new com.alibaba.fastjson.JSONObject(response);
					// A resid of "0" means success. The "praise" array in the response replaces
					// the whole praise list, and praise_times becomes its size; for example, an
					// array of 2 entries gives "2".
					if (response.get("resid").toString().equals("0"))
					{
						// 点赞成功，用返回的点赞列表刷新
						JSONArray josnArray = new JSONArray();
						josnArray = jsonb.getJSONArray("praise");
						itemEntity.setPraise_times(josnArray.size() + "");

						ArrayList<Praise> praiseList = new ArrayList<Praise>();
						if (praiseList != null && josnArray != null)
						{
							
							for (int i = 0; i < josnArray.size(); i++)
							{
								Praise praise = new Praise();
								praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
								praise.setName(josnArray.getJSONObject(i).getString("username"));
								praiseList.add(praise);
							}
							itemEntity.setPraiseList(praiseList);
							items.set(position, itemEntity);
							setItems(items);
							notifyDataSetChanged();
						}
						
					}
					else
					{
						// On rejection, the server's resmsg is shown and the activity is asked to
						// reload, so the list is brought back in line with the server.
						String msg = response.get("resmsg").toString();
						ToastUtil.showMessage(mContext, msg);	
						m_activity.UpdataData();
					}
				}
				else
				{
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
			}
			
			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				// Both success and failure bodies are turned into a map by the shared converter.
				// The callbacks read resid, resmsg and the arrays from that map.
				return converter.convertStringToMap(rawJsonData);
			}
		});
	}
	
	/**
	 * Returns true when a network is available; otherwise it shows the network error text and
	 * returns false.
	 */
	public boolean bShowNetWorkOk()
	{
		if (NetWorkTool.isNetworkAvailable(mContext))
		{
			return true;
		}
		else
		{
			ToastUtil.showMessage(mContext, mContext.getString(R.string.net_err));
		}
		return false;
	}
	
	public void deleteComment(final Context mContext, final int position, final ArrayList<Visit> items, final String comment_id)
	{
		final Visit itemEntity = items.get(position);
		JSONObject jObj = new JSONObject();
		try
		{
			// Both the visit id and the comment id must be numeric strings, for the same reason as
			// in praise.
			jObj.put("visitid", Integer.valueOf(itemEntity.getId()));
			jObj.put("commentid", Integer.valueOf(comment_id));
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		HttpUtilQdbEx.newDel(mContext, "/customer/visit/comment/", jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>()
		{
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Map<String, Object> errorResponse)
			{
				DialogLoading.getInstance().dimissLoading();
				ToastUtil.showMessage(mContext, R.string.connect_failure);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response)
			{
				DialogLoading.getInstance().dimissLoading();
				if (response != null)
				{
					if (response.get("resid").toString().equals("0"))
					{
						
						//刷新这一条拜访的评论数据
						ArrayList<Comment> commentList = new ArrayList<Comment>();
						JSONArray commentArray = new JSONArray();
						com.alibaba.fastjson.JSONObject jsontb = new com.alibaba.fastjson.JSONObject(response);
						// The response carries the visit's full remaining comment list. It
						// replaces the old list, and comment_times is set to its size.
						commentArray = jsontb.getJSONArray("comment");
						for (int j = 0; j < commentArray.size(); j++)
						{
							Comment comment = new Comment();
							comment.setId(commentArray.getJSONObject(j).getString("commentid"));
							comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
							comment.setName(commentArray.getJSONObject(j).getString("username"));
							comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
							comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
							comment.setContent(commentArray.getJSONObject(j).getString("comment"));
							commentList.add(comment);
						}
						itemEntity.setCommentList(commentList);
						itemEntity.setComment_times(commentArray.size() + "");

						items.set(position, itemEntity);
						setItems(items);
						notifyDataSetChanged();
					}
										
					// resmsg is shown whenever a response map arrives, whether or not resid is
					// "0".
					ToastUtil.showMessage(mContext, String.valueOf(response.get("resmsg")));
				}
				else
				{
					ToastUtil.showMessage(mContext, R.string.connect_failure);
				}
			}
			
			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				return converter.convertStringToMap(rawJsonData);
			}
		});
	}
	
	private String formatPraiseList(ArrayList<Praise> praiseList) {
		String totaluser = "";
		for (int i = 0; i < praiseList.size(); i++)
		{
			Praise praise = praiseList.get(i);
			String split = "\u3000";

			if (StringUtil.isBlank(praise.getName()))
			{
				String userid = praise.getUserid();
				if (userid.length() > 6)
				{
					String substring = userid.substring(userid.length() - 6, userid.length());
					totaluser += (split + substring);
				} else
				{
					totaluser += (split + userid);
				}

			} else
			{
				totaluser += (split + praise.getName());
			}
		}
		// Each entry is prefixed with the separator, so the first one is removed to drop the
		// leading space.
		return totaluser.replaceFirst("\u3000", "");
	}
}
