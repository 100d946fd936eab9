/*
 * A horizontal, scrollable row of text-only radio buttons built from a list of labels, with an
 * arrow image between neighbours. Each button's id is its list index. So the checkedId reported by
 * the RadioGroup is used directly as the position for the listener callback and for tabChange,
 * which greens the checked label and greys the rest. After each change the row scrolls to its
 * right end.
 */
package com.zalrador.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.lorreno.utils.ScreenUtil;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

public class MultilevelBtnView extends LinearLayout implements
		RadioGroup.OnCheckedChangeListener  {
	private Context context;
	/**
	 * Holds only the buttons, in label order. Group child indexes also count the arrows, so a
	 * label's index there differs from its index here.
	 */
	private ArrayList<View> viewGroup = new ArrayList<View>();
	private RadioGroup rg_Layout;
	private int width;
	private OnButtonActed onbtnacted;

	private HorizontalScrollView scrollView;
	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper.
	 */
	Handler mHandler = new Handler();

	public MultilevelBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View title = inflater.inflate(R.layout.multilevel_btn_view, null);
		addView(title);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);
		InitView(title);

	}

	private void InitView(View view) {

		DisplayMetrics display = getResources().getDisplayMetrics();
		width = display.widthPixels;
		rg_Layout = (RadioGroup) view.findViewById(R.id.btn_rg);
		rg_Layout.setOnCheckedChangeListener(this);
		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollview);
	}

	/**
	 * 设置按钮内容根据传递的内容，个数进行布局
	 */
	public void setBtnString(List<String> groupList) {
		// Both the list and the group are cleared so that a repeated call replaces the buttons
		// instead of appending to them.
		viewGroup.clear();
		rg_Layout.removeAllViews();
		for (int i = 0; i < groupList.size(); i++) {
			// 动态添加一个RadioButton.
			RadioButton tempButton = new RadioButton(context);
			// 设置RadioButton的背景为透明
			tempButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			// 隐藏RadioButton的选择按钮
			tempButton.setButtonDrawable(getResources().getDrawable(R.color.transparent));
			tempButton.setId(i);
			tempButton.setText(groupList.get(i));
			// 设置RadioButton文本居中
			tempButton.setGravity(Gravity.CENTER);
			// The button is added before its layout params are read, since they are only assigned
			// on adding. RadioGroup supplies LinearLayout params, which makes the cast valid.
			rg_Layout.addView(tempButton);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tempButton
					.getLayoutParams();
			layoutParams.height=ScreenUtil.dip2px(context, 50);
			// Each button takes a fifth of the screen width. On a 1080 px wide screen that is 216
			// px, so five fit without scrolling.
			layoutParams.width = width/5;
			tempButton.setLayoutParams(layoutParams);
			// 实例化ImageView
			if (i + 1 != groupList.size()) {
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundResource(R.drawable.arrow_right_big);
				// 将ImageView加入到布局中
				rg_Layout.addView(imageView);
			}

			// 添加到集合列表中. 方便以后对单个的RadioButton进行操作.
			viewGroup.add(tempButton);

		}

	}

	/**
	 * 设置默认选中项 一开始进来时选中哪一项
	 * 
	 * @param position
	 *            选中项的索引
	 */
	public void setPosition(int position) {
		// Indexes at or beyond the button count are ignored. Checking a button fires
		// onCheckedChanged, including the listener callback.
		if (position < viewGroup.size()) {
			((RadioButton) viewGroup.get(position)).setChecked(true);

		}
	}

	/**
	 * 获取当前选中项的索引
	 * 
	 * @return
	 */
	public int getPosition() {
		for (int i = 0; i < viewGroup.size(); i++) {
			if (((RadioButton) viewGroup.get(i)).isChecked())
				return i;
		}
		// Zero is returned when nothing is checked, which is indistinguishable from the first item
		// being checked.
		return 0;
	}

	/**
	 * 返回标签集合的大小
	 * 
	 * @return
	 */
	public int getSize() {
		return viewGroup.size();
	}

	/**
	 * 设置每一项点击后的接口
	 * 
	 * @param onbtnActed
	 */
	public void setOnBtnActed(OnButtonActed onbtnActed) {
		onbtnacted = onbtnActed;
	}

	public interface OnButtonActed {
		public void onClickItemBtn(int position);

	}

	public void tabChange(int index) {

		for (int i = 0; i < viewGroup.size(); i++) {
			if (i == index) {
				((RadioButton) viewGroup.get(i)).setTextColor(
						getResources().getColor(R.color.text_green));
			} else {
				((RadioButton) viewGroup.get(i)).setTextColor(
						getResources().getColor(R.color.text_gray));
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The listener must be set via setOnBtnActed before any button becomes checked, because it
		// is called without a null check.
		onbtnacted.onClickItemBtn(checkedId);
		tabChange(checkedId);
		// Posting defers the scroll until the current callback has returned.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});

	}
	

}
