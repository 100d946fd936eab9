/*
 * Binds a work-circle feed to a list: each ItemEntity becomes a row with avatar, name, time,
 * link-aware text, an image grid, a praise line and inflated comment rows. getView reuses rows
 * through ViewHolder. It decides whether the "显示更多" toggle shows three times: once directly, then
 * again through a Handler message and an AsyncTask. Each of the later checks compares the position
 * stored in the TextView tag, so it skips a row that was recycled in the meantime. Deleting a post
 * or comment, or praising, goes through a confirm dialog or popup and then a JSON request via
 * HttpUtilQdbEx. When resid is "0", the callback edits the list it was passed and calls
 * notifyDataSetChanged.
 */
package com.zalrador.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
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
import com.zalrador.activity.MyWebView;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.activity.workteam.WorkTeamActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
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
import org.lorreno.utils.TimeUtils;
import org.lorreno.utils.ToastUtil;

/*
 * 工作圈adpter（含文本图片等）
 */
public class WorkTeamListAdapter extends BaseAdapter {
	/**
	 * Log tag used by every Logger.e call in the adapter, the Handler and MyOpenTask.
	 */
	String TAG = "WorkTeamListAdapter";

	/**
	 * Rebuilt on each popupWindow call; kept as a field so its click listener can dismiss it.
	 */
	private TitlePopupView titlePopupWindow;
	/**
	 * Holds the dialog most recently built by delDialog; both button listeners dismiss through
	 * this field.
	 */
	private Dialog dialog;

	private static final int SPREAD_STATE = 2;
	private static final int SHRINK_UP_STATE = 1;
	/**
	 * mState is static, so one expand/collapse state is shared by every row and every adapter
	 * instance; each "显示更多" tap first reads it again from the tapped row's line limit.
	 */
	private static int mState = SHRINK_UP_STATE;
	/**
	 * Collapsed height of the post text, and the line count above which the toggle appears.
	 */
	private static final int MAX_LINE = 3;

	private Context mContext;
	private ArrayList<ItemEntity> items;

	/**
	 * The praise callback calls UpdataData on this activity when the server answers with a
	 * non-zero resid.
	 */
	WorkTeamActivity m_activity;

	/**
	 * Turns every raw response body into a Map inside the parseResponse override of the three
	 * requests.
	 */
	protected MessageConverter converter = new JsonMessageConverter();

	/**
	 * Built once in the constructor and shared by every avatar load. default_avatar is shown while
	 * loading, on failure and for an empty URL.
	 */
	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, not copied, so the removals and replacements made by the
	 * request callbacks also change the caller's list.
	 */
	public WorkTeamListAdapter(Context ctx, ArrayList<ItemEntity> items,
			WorkTeamActivity activity) {
		this.mContext = ctx;
		this.items = items;
		this.m_activity = activity;

		// 展示效果配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片以如何的编码方式显示
				.build(); // 构建完成

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an item is removed.
		return position;
	}

	/**
	 * Only swaps the reference and does not refresh the views. The request callbacks call
	 * notifyDataSetChanged right after it.
	 */
	public void setItems(ArrayList<ItemEntity> items) {
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// A row is inflated only when there is no recycled view. Its holder is kept in the view
		// tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_logtrends_list,
					null);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.iv_trends_avatar);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.gridview = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView) convertView
					.findViewById(R.id.gridview_logtr_two);
			holder.tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
			holder.ll_logtrends = (LinearLayout) convertView
					.findViewById(R.id.ll_logtrends);

			holder.ll_develop = (LinearLayout) convertView
					.findViewById(R.id.ll_develop);
			holder.tv_develop = (TextView) convertView
					.findViewById(R.id.tv_develop);

			holder.iv_expand = (ImageView) convertView
					.findViewById(R.id.iv_expand);

			holder.praise_ll = (LinearLayout) convertView
					.findViewById(R.id.praise_ll);
			holder.praise_tv = (TextView) convertView
					.findViewById(R.id.praise_tv);
			holder.add_comment_ll = (LinearLayout) convertView
					.findViewById(R.id.add_comment_ll);
			holder.ll_expand = (LinearLayout) convertView
					.findViewById(R.id.ll_expand);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ItemEntity itemEntity = items.get(position);
		final String dynamic_id = itemEntity.getId();
		String content = itemEntity.getContent();
		// Integer.parseInt throws NumberFormatException when praise_times is not a plain decimal
		// integer, and the row then cannot bind.
		int praiseTimes = Integer.parseInt(itemEntity.getPraise_times());
		ArrayList<Praise> praiseList = itemEntity.getPraiseList();

		ArrayList<Comment> commentList = itemEntity.getCommentList();
		holder.tv_title.setText(itemEntity.getName());
		holder.tv_content.setText(content);

		// Without LinkMovementMethod, ClickableSpans in the text would not react to taps.
		holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = holder.tv_content.getText();

		// URLSpans exist only when the TextView holds Spannable text. Each one is swapped for a
		// MyURLSpan over the same start and end, so a tap opens MyWebView instead of the default
		// URLSpan handling.
		if (text instanceof Spannable) {
			int end = text.length();

			Spannable sp = (Spannable) holder.tv_content.getText();

			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

			SpannableStringBuilder style = new SpannableStringBuilder(text);

			// clearSpans also drops the original URLSpans copied from text, so only the MyURLSpans
			// added below stay on the text.
			style.clearSpans();// should clear old spans

			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());

				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}

			holder.tv_content.setText(style);
		}

		/*
		 * 设置时间字样
		 */
		holder.tv_time.setText((TimeUtils.formatTimeStampStringExtend(mContext,
				TimeUtils.changeToLong(itemEntity.getCreatetime()))));

		// Resets the line limit and the label on every bind, because a recycled row may still be
		// expanded from the item it showed before.
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.tv_develop.setText("显示更多");

		/*
		 * 最多显示3行的那个布局如果没有文字则隐藏
		 */
		if (holder.tv_content.getText().length() == 0) {
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		} else {
			holder.tv_content.setVisibility(View.VISIBLE);
			// 文本超过三行时显示展开按钮
			int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG, "content:" + holder.tv_content.getText()
					+ "   linecount:" + lineCount);
			if (lineCount <= MAX_LINE) {// 不超过三行时
				holder.ll_develop.setVisibility(View.GONE);
			} else {// 超过三行时
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}

		}

		// Records which position this TextView now shows. Both deferred checks compare against it
		// before touching the row.
		holder.tv_content.setTag(position);
		// The message is handled only after the current main-thread work, giving layout a chance
		// to run first. Example: if row 5's view is recycled for row 12 before handling, the tag
		// reads 12 while arg1 is 5, so the check is skipped.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		hanler.sendMessage(msg);

		// Order matters: MyOpenTask.doInBackground casts index 0 to TextView, 1 to LinearLayout,
		// and parses 2 as the position.
		Object[] params = new Object[3];

		params[0] = holder.tv_content;
		params[1] = holder.ll_develop;
		params[2] = position;

		// A new task is started on each bind. Its background step only unpacks params, and
		// onPostExecute repeats the line check on the UI thread.
		new MyOpenTask().execute(params);

		// 本人发布的能删除
		if (itemEntity.getUserid().equals(
				SharedPreferencesUtil.readUserid(mContext))) {
			holder.del_tv.setVisibility(View.VISIBLE);
		} else {
			// 本人是管理员也能删除
			if (WorkTeamActivity.isDel) {
				holder.del_tv.setVisibility(View.VISIBLE);
			} else {
				holder.del_tv.setVisibility(View.GONE);
			}
		}

		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		// No image URLs hide both grids.
		if (imageUrls == null || imageUrls.size() == 0) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		} else {
			/*
			 * 四张图片时使用gridview_two
			 */
			if (imageUrls.size() == 4) {
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.VISIBLE);
				holder.gridview_two.setAdapter(new NoScrollGridAdapter(
						mContext, imageUrls));
			} else {
				/*
				 * 其他情况使用gridview
				 */
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview_two.setVisibility(View.GONE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
						imageUrls));
			}
		}

		/*
		 * 点赞列表布局
		 */
		if (praiseTimes == 0) {
			holder.praise_ll.setVisibility(View.GONE);
		} else {
			holder.praise_ll.setVisibility(View.VISIBLE);
			holder.praise_tv.setText(formatPraiseList(praiseList));
		}

		/*
		 * 评论列表布局
		 */
		addCommentList(itemEntity.getPraiseList().size(),
				holder.add_comment_ll, commentList, itemEntity.getId(),
				position);

		ImageLoader.getInstance().displayImage(itemEntity.getFace_url(),
				holder.iv_avatar, options);

		// 点击图片进入大图浏览
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 转换成字符串数组
				String[] picUrls = bigImageUrls
						.toArray(new String[bigImageUrls.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);

				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);

				mContext.startActivity(intent);

			}
		});

		// Same as above, for the four-image grid.
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 转换成字符串数组
				String[] picUrls = bigImageUrls
						.toArray(new String[bigImageUrls.size()]);
				Intent intent = new Intent(mContext, ImagePagerActivity.class);

				intent.putExtra("image_urls", picUrls);
				intent.putExtra("image_index", position);

				mContext.startActivity(intent);

			}
		});

		final ViewHolder holder1 = holder;
		/*
		 * "显示更多"按钮
		 */
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read again from the tapped TextView. A limit of exactly MAX_LINE
				// means collapsed, so the text expands; any other limit collapses it. The static
				// mState left by an earlier tap never chooses the branch.
				mState = holder1.tv_content.getMaxLines() == MAX_LINE ? SHRINK_UP_STATE : SPREAD_STATE;
				if (mState == SPREAD_STATE) {
					// 如果是展开的状态,需要收起
					holder1.tv_content.setMaxLines(MAX_LINE);
					holder1.tv_content.requestLayout();
					mState = SHRINK_UP_STATE;
					holder1.tv_develop.setText("显示更多");
				} else if (mState == SHRINK_UP_STATE) {
					// 如果是收起的状态，需要展开
					holder1.tv_content.setMaxLines(Integer.MAX_VALUE);
					holder1.tv_content.requestLayout();
					mState = SPREAD_STATE;
					holder1.tv_develop.setText("收起");
				}

			}
		});

		/*
		 * 点击
		 */
		holder.ll_logtrends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		/*
		 * 删除按钮
		 */
		holder.del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flag 0 makes delDialog ask about the post and, on OK, call deleteDynamic with
				// this post id.
				delDialog(position, dynamic_id, 0);
			}
		});

		/*
		 * 头像点击
		 */
		holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the application's user name with the post's userid. Only when they
				// differ does it open FriendsDetailActivity with that userid under
				// CommKey.key_userid.
				if (!MyApplication.getInstance().getUserName()
						.equals(itemEntity.getUserid())) {// 不是当前用户，则进入他的信息界面
					Intent intent = new Intent(mContext,
							FriendsDetailActivity.class);
					intent.putExtra(CommKey.key_userid, itemEntity.getUserid());
					mContext.startActivity(intent);
				}
			}
		});

		/*
		 * 评论、点赞按钮
		 */
		holder.iv_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon and its surrounding layout open the same popup for this row.
				popupWindow(v, position, itemEntity.getId());
			}
		});

		/*
		 * 评论、点赞布局点击
		 */
		holder.ll_expand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow(v, position, itemEntity.getId());
			}
		});

		return convertView;
	}

	/**
	 * 点击评论、点赞按钮出现的下拉菜单
	 */
	protected void popupWindow(View v, final int position,
			final String dynamic_id) {

		// A new 165x40 dp popup is built on every call. Each click dismisses it first, and only
		// the popu_praise view then sends a praise.
		titlePopupWindow = new TitlePopupView(mContext,
				ScreenUtil.dip2px(mContext, 165.0F),
				ScreenUtil.dip2px(mContext, 40.0F));
		titlePopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopupWindow.dismiss();
				if (v.getId() == R.id.popu_praise) {// 点赞
					praise(mContext, position, items, dynamic_id);
				}
			}
		});
		titlePopupWindow.setAnimationStyle(R.style.cricleBottomAnimation);
		titlePopupWindow.show(v);
	}

	private void addCommentList(int praiseSize, final LinearLayout _addLL,
			final ArrayList<Comment> _commentList, String _id, final int _position) {

		// The container may be recycled from another row, so its old comment views are removed
		// before new ones are added.
		_addLL.removeAllViews();

		final int size = _commentList.size();
		if (size == 0) {
			_addLL.setVisibility(View.GONE);
		} else {
			_addLL.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				final Comment comment = _commentList.get(i);

				View inflate = LayoutInflater.from(mContext).inflate(
						R.layout.dymic_comment_linearlayout, null);
				View line_view = inflate.findViewById(R.id.line_view);
				// The separator is drawn only above the first comment, and only when praises
				// exist, dividing the praise line from the comments.
				if (i == 0 && praiseSize > 0) {
					line_view.setVisibility(View.VISIBLE);
				} else {
					line_view.setVisibility(View.GONE);
				}

				LinearLayout add_com_ll = (LinearLayout) inflate
						.findViewById(R.id.add_com_ll);
				TextView comment_name = (TextView) inflate
						.findViewById(R.id.comment_name);
				TextView comment_content = (TextView) inflate
						.findViewById(R.id.comment_content);

				// A blank reply name shows the commenter alone; otherwise StringUtil formats the
				// commenter and reply target together.
				if (StringUtil.isBlank(comment.getReply_name())) {
					comment_name.setText(comment.getName() + "");
				} else {
					comment_name.setText(StringUtil.formatCommentTextColor2(
							comment.getName(), comment.getReply_name()));
				}
				comment_content.setText("" + comment.getContent());

				add_com_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				/*
				 * 长按删除
				 */
				add_com_ll.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// 只能删除用户自己的评论
						if (comment.getUserid().equals(
								SharedPreferencesUtil.readUserid(mContext))) {
							// Passes the comment's id with flag 1. deleteComment uses _position to
							// find the post that owns it.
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
	 * Flag 0 confirms deleting a post, and any other value confirms deleting a comment. OK
	 * dismisses the dialog before sending the request, so the loading dialog replaces it.
	 */
	protected void delDialog(final int position, final String dynamic_id,
			final int flag) {
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		if (flag == 0) {
			tv_title.setText("您确定删除本条工作圈?");
		} else {
			tv_title.setText("您确定删除本条评论?");
		}

		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (flag == 0) {// 删除动态
					deleteDynamic(mContext, position, items, dynamic_id);
				} else {// 删除评论
					deleteComment(mContext, position, items, dynamic_id);
				}
			}
		});
		dialog.show();
	}

	/**
	 * With no network it only shows a toast. Otherwise it shows the loading dialog and posts the
	 * id; every callback dismisses the loading dialog.
	 */
	public void deleteDynamic(final Context mContext, final int position,
			final ArrayList<ItemEntity> items, String dynamic_id) {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext, R.string.net_err);
		} else {

			DialogLoading.getInstance().showLoading(mContext);
			JSONObject jObj = new JSONObject();

			try {
				// Integer.valueOf throws NumberFormatException for a non-numeric id, and the catch
				// here covers only JSONException.
				jObj.put("id", Integer.valueOf(dynamic_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtilQdbEx.newPost(mContext, "/workteam/delete/",
					jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(mContext,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {

							DialogLoading.getInstance().dimissLoading();

							if (response != null) {
								// resmsg is shown as a toast whether or not resid is "0". A null
								// response counts as a connection failure.
								if (response.get("resid").toString()
										.equals("0")) {

									// The position was captured when the row was bound, so it must
									// still point at the same post. Removing it shifts later items
									// down by one: deleting position 2 of 5 makes the old position
									// 3 become 2 after the refresh.
									items.remove(position);
									setItems(items);
									notifyDataSetChanged();

								}
								ToastUtil.showMessage(mContext,
										String.valueOf(response.get("resmsg")));
							} else {
								ToastUtil.showMessage(mContext,
										R.string.connect_failure);
							}
						}

						// The converter parses both success and failure bodies into the Map the
						// callbacks receive.
						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});

		}

	}

	/**
	 * Sends the post id and comment id through newDel. On success the server's full remaining
	 * "comment" array replaces the item's comment list.
	 */
	public void deleteComment(final Context mContext, final int position,
			final ArrayList<ItemEntity> items, String comment_id) {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext, R.string.net_err);
		} else {

			DialogLoading.getInstance().showLoading(mContext);

			final ItemEntity itemEntity = items.get(position);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("workteamid", Integer.valueOf(itemEntity.getId()));
				jObj.put("commentid", Integer.valueOf(comment_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpUtilQdbEx.newDel(mContext, "/workteam/comment/", jObj,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(mContext,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {

							DialogLoading.getInstance().dimissLoading();

							if (response != null) {
								if (response.get("resid").toString()
										.equals("0")) {

									// The key mapping is commentid→id, userid→userid,
									// username→name, replyid→reply_userid, replyname→reply_name
									// and comment→content. A missing "comment" array makes
									// getJSONArray return null, and the size() call then throws.
									ArrayList<Comment> commentList = new ArrayList<Comment>();
									JSONArray josnArray_comment = new com.alibaba.fastjson.JSONObject(
											response).getJSONArray("comment");

									for (int j = 0; j < josnArray_comment
											.size(); j++) {
										Comment comment = new Comment();
										comment.setId(josnArray_comment
												.getJSONObject(j)
												.getString("commentid"));
										comment.setUserid(josnArray_comment
												.getJSONObject(j)
												.getString("userid"));
										comment.setName(josnArray_comment
												.getJSONObject(j)
												.getString("username"));
										comment.setReply_userid(josnArray_comment
												.getJSONObject(j).getString(
														"replyid"));
										comment.setReply_name(josnArray_comment
												.getJSONObject(j).getString(
														"replyname"));
										comment.setContent(josnArray_comment
												.getJSONObject(j).getString(
														"comment"));
										commentList.add(comment);
									}
									itemEntity.setCommentList(commentList);

									// comment_times is rewritten as the count of returned
									// comments, so it always matches the rebuilt list.
									itemEntity
											.setComment_times(josnArray_comment
													.size() + "");

									items.set(position, itemEntity);

									setItems(items);
									notifyDataSetChanged();

								}
								ToastUtil.showMessage(mContext,
										String.valueOf(response.get("resmsg")));
							} else {
								ToastUtil.showMessage(mContext,
										R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});

		}

	}

	/**
	 * A non-zero resid shows resmsg and asks the activity to reload all data. A zero resid
	 * replaces the praise list and count with the server's "praise" array.
	 */
	public void praise(final Context mContext, final int position,
			final ArrayList<ItemEntity> items, String dynamic_id) {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext, R.string.net_err);
		} else {

			DialogLoading.getInstance().showLoading(mContext);

			DialogLoading.getInstance().showLoading(mContext);
			final ItemEntity itemEntity = items.get(position);
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("workteamid", Integer.valueOf(dynamic_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HttpUtilQdbEx.newPost(mContext, "/workteam/praise/",
					jObj, new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(mContext,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {

							DialogLoading.getInstance().dimissLoading();

							if (response != null) {

								Logger.e(TAG, "onSuccess:" + response);
								com.alibaba.fastjson.JSONObject jsonb = new com.alibaba.fastjson.JSONObject(
										response);
								if (!response.get("resid").toString()
										.equals("0")) {
									String msg = response.get("resmsg")
											.toString();
									ToastUtil.showMessage(mContext, msg);
									m_activity.UpdataData();
								} else {
									JSONArray josnArray = new JSONArray();
									// When "praise" is absent, getJSONArray returns null and the
									// check below leaves the item unchanged.
									josnArray = jsonb.getJSONArray("praise");

									ArrayList<Praise> praiseList = new ArrayList<Praise>();
									if (praiseList != null) {
										if (josnArray != null) {
											// praise_times becomes the array length, so getView's
											// praiseTimes check agrees with the new list.
											itemEntity.setPraise_times(josnArray.size()
													+ "");
											for (int i = 0; i < josnArray
													.size(); i++) {
												Praise praise = new Praise();
												praise.setUserid(josnArray
														.getJSONObject(i)
														.getString("userid"));
												praise.setName(josnArray
														.getJSONObject(i)
														.getString("username"));
												praiseList.add(praise);
											}
											itemEntity.setPraiseList(praiseList);
											items.set(position, itemEntity);
											setItems(items);
											notifyDataSetChanged();
										}
									}

								}

							} else {
								ToastUtil.showMessage(mContext,
										R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							return converter.convertStringToMap(rawJsonData);
						}
					});

		}

	}

	// 布局完成后再根据行数决定是否显示"显示更多"
	Handler hanler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewHolder holder = (ViewHolder) msg.obj;
				int mPosition = msg.arg1;
				// Collapses the text before reading getLineCount, so the count reflects the
				// current layout under the three-line limit.
				holder.tv_content.setMaxLines(MAX_LINE);
				int lineCount = holder.tv_content.getLineCount();
				int pos = Integer.parseInt(holder.tv_content.getTag()
						.toString());
				Logger.e(TAG, "content:"
						+ holder.tv_content.getText()
						+ "   linecount:" + lineCount + "pos:" + pos
						+ "    mPos:" + mPosition);
				// Acts only if the TextView still shows the position the message was sent for;
				// otherwise it just logs.
				if (mPosition == pos) {
					if (lineCount <= MAX_LINE) {// 不超过三行时
						holder.ll_develop.setVisibility(View.GONE);
					} else {// 超过三行时
						holder.tv_content.setMaxLines(MAX_LINE);
						holder.ll_develop.setVisibility(View.VISIBLE);
					}
				} else {
					Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition
							+ "   pos:" + pos);
				}
			}
		};
	};

	/**
	 * 解析赞列表格式
	 * 
	 * @param praiseList
	 * @return
	 */
	private String formatPraiseList(ArrayList<Praise> praiseList) {
		String totaluser = "";
		for (int i = 0; i < praiseList.size(); i++) {
			Praise praise = praiseList.get(i);
			String split = "　";
			if (StringUtil.isBlank(praise.getName())) {
				String userid = praise.getUserid();
				if (userid.length() > 6) {
					String substring = userid.substring(
							userid.length() - 6, userid.length());
					totaluser = totaluser + split + substring;
				} else {
					totaluser = totaluser + split + userid;
				}
			} else {
				totaluser += split + praise.getName();
			}
		}
		totaluser = totaluser.replaceFirst("　", "");
		return totaluser;
	}

	/**
	 * Replaces URLSpan so a tapped link opens MyWebView with an empty TITLE.
	 */
	private class MyURLSpan extends ClickableSpan {
		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			String title = "";
			Intent intentw = new Intent(mContext, MyWebView.class);
			Bundle bundle = new Bundle();
			if (mUrl.startsWith("http:") || mUrl.startsWith("https:")) {
				bundle.putString("URL", mUrl);
			} else {
				bundle.putString("URL", "http://" + mUrl);
			}
			bundle.putString("TITLE", title);
			intentw.putExtras(bundle);
			mContext.startActivity(intentw);
		}

	}

	/**
	 * 监测文本是否为显示更多的异步类
	 */
	private class MyOpenTask extends AsyncTask<Object, Void, Integer> {

		private LinearLayout llDevelop;
		private TextView textView;
		private int mPosition;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// This check is the same as in the Handler, except it does not reset the line limit
			// before counting.
			int lineCount = textView.getLineCount();
			int pos = Integer.parseInt(textView.getTag().toString());
			Logger.e(TAG, "content:" + textView.getText()
					+ "   linecount:" + lineCount + "pos:" + pos + "    mPos:"
					+ mPosition);
			// A differing tag means the view was rebound to another item, so the toggle is left
			// alone.
			if (mPosition == pos) {
				if (lineCount <= MAX_LINE) {// 不超过三行时
					llDevelop.setVisibility(View.GONE);
				} else {// 超过三行时
					textView.setMaxLines(MAX_LINE);
					llDevelop.setVisibility(View.VISIBLE);
				}
			} else {
				Logger.e(TAG, "onPostExecute  mPosition!=Pos :" + mPosition
						+ "   pos:" + pos);
			}
		}

		@Override
		protected Integer doInBackground(Object... params) {

			textView = (TextView) params[0];
			llDevelop = (LinearLayout) params[1];
			mPosition = Integer.parseInt(params[2].toString());
			return null;

		}

	}

	/**
	 * Caches one row's child views. One holder is created per inflated row and kept in its tag.
	 */
	class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_title;
		private TextView tv_time;
		private TextView tv_content;

		private TextView del_tv;
		private TextView tv_develop;
		private NoScrollGridView gridview;
		private NoScrollGridView gridview_two;
		private LinearLayout ll_logtrends;
		private LinearLayout ll_develop;
		private LinearLayout ll_expand;

		private ImageView iv_expand;

		private LinearLayout praise_ll;
		private TextView praise_tv;
		private LinearLayout add_comment_ll;
	}

}
