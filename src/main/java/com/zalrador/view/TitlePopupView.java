/*
 * A popup window offering two tappable rows, praise and comment, inflated from the comment_popu
 * layout, that sits just left of a chosen anchor view and is vertically centred on it.
 * Construction always runs initView, which builds the content view and looks up both rows. Only
 * after that can setOnClickListener attach a listener, and show(anchor) positions the popup from
 * its own width and height. The one-argument constructor measures the content so those sizes are
 * real pixel values rather than wrap-content markers.
 */
package com.zalrador.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alrorio.R;

public class TitlePopupView extends PopupWindow {
	private Context context;
	private LinearLayout popu_praise;
	private LinearLayout popu_comment;
	/** 位置 **/
	private final int[] mLocation = new int[2];

	/** 屏幕的区域 **/
	private Rect mRect = new Rect();

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param width
	 *            自身的宽度
	 * @param height
	 *            自身的高度
	 */
	public TitlePopupView(Context context, int width, int height) {
		// The context must be stored before initView, because initView inflates the layout with
		// it.
		this.context = context;
		setWidth(width);
		setHeight(height);
		initView(); // 初始化视图
	}

	public TitlePopupView(Context context) {
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Wrap content is measured into a real size, which show() places the popup by.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		setWidth(getContentView().getMeasuredWidth());
		setHeight(getContentView().getMeasuredHeight());
	}

	/** 初始化视图 **/
	@SuppressWarnings("deprecation")
	public void initView() {
		setFocusable(true); // 设置PopupWindow可获得焦点
		setTouchable(true); // 设置PopupWindow可触摸
		setOutsideTouchable(true); // 设置非PopupWindow区域可触摸

		// 设置一个空的背景，使点击外部可关闭
		setBackgroundDrawable(new BitmapDrawable());
		View view = LayoutInflater.from(context).inflate(
				R.layout.comment_popu, null);
		setContentView(view);
		/** 获取赞和评论按钮 **/
		popu_praise =(LinearLayout) view.findViewById(R.id.popu_praise);
		popu_comment=(LinearLayout) view.findViewById(R.id.popu_comment);
	}

	/**
	 * 设置窗体的点击事件
	 * 
	 * @param listener
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		// One listener serves both rows, so it must tell them apart by view id. The rows exist
		// only after initView, which every constructor calls.
		popu_praise.setOnClickListener(listener);
		popu_comment.setOnClickListener(listener);
	}

	/**
	 * 显示一个点击ITEM的位置而改变显示位置
	 * 
	 * @param anchor
	 */
	public void show(View anchor) {
		// The anchor's screen coordinates are written into the reused mLocation array. No new
		// array is created per call.
		anchor.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(),
				mLocation[1] + anchor.getHeight());

		// The popup's right edge is placed 10 px left of the anchor, and its centre is aligned
		// with the anchor's centre. For example, an anchor at (300, 500) sized 100x40 with a
		// 200x80 popup gives x = 300 - 200 - 10 = 90 and y = 500 - (80 - 40) / 2 = 480.
		showAtLocation(anchor, Gravity.NO_GRAVITY,
				mLocation[0]- getWidth()-10, mLocation[1]-(getHeight()-anchor.getHeight())/2);

	}
}
