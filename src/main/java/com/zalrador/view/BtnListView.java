/*
 * Row of up to five radio tabs with a sliding indicator image, inflated from one layout in the
 * constructor. setBtnString must come first: it labels and shows the first n buttons and sizes the
 * indicator to screen width divided by n. When the checked button changes, onCheckedChanged
 * reports the index to the OnButtonActed listener, then tabChange slides the indicator and
 * recolours the labels. pageCount, width and mCurrentCheckedRadioLeft are shared between
 * setBtnString, tabChange and getCurrentCheckedRadioLeft.
 */
package com.zalrador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrorio.R;

import java.util.ArrayList;

public class BtnListView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioButton btn_one,btn_two,btn_three,btn_four,btn_five;

	private RadioGroup rg_Layout;

	private ImageView mImageView;

	private int width;

	/**
	 * X offset where the last indicator animation ended; it is the start point of the next one.
	 */
	private float mCurrentCheckedRadioLeft;

	/**
	 * Buttons in order; a button's list index is the position passed to the listener and to
	 * tabChange.
	 */
	private ArrayList<View> viewGroup = new ArrayList<View>();

	/**
	 * Divisor for every indicator position; it stays 0 until setBtnString runs.
	 */
	private int pageCount = 0;

	private OnButtonActed onbtnacted;

	public BtnListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view ;

		view = inflater.inflate(R.layout.view_four_btn_color, null);
		
		this.addView(view);
		
		LayoutParams leftparams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		view.setLayoutParams(leftparams);

		InitView(view);
	}

	private void InitView(View view) {

		btn_one = (RadioButton) view.findViewById(R.id.btn_one);

		btn_two = (RadioButton) view.findViewById(R.id.btn_two);

		btn_three = (RadioButton) view.findViewById(R.id.btn_three);
		
		btn_four = (RadioButton) view.findViewById(R.id.btn_four);
		
		btn_five = (RadioButton) view.findViewById(R.id.btn_five);

		viewGroup.add(btn_one);
		viewGroup.add(btn_two);
		viewGroup.add(btn_three);
		viewGroup.add(btn_four);
		viewGroup.add(btn_five);
		
		rg_Layout = (RadioGroup) view.findViewById(R.id.btn_rg);
		rg_Layout.setOnCheckedChangeListener(this);
	}

	/**
	 * More than five strings overruns viewGroup, and an empty array divides by zero. Example: on a
	 * 1080-pixel screen with four strings, the indicator is 270 pixels wide.
	 */
	public void setBtnString(String[] str) {
		pageCount = str.length;
		for (int i = 0; i < str.length; i++) {

			RadioButton btn = (RadioButton) viewGroup.get(i);
			btn.setText(str[i]);
			viewGroup.get(i).setVisibility(View.VISIBLE);

		}

		DisplayMetrics display = this.getResources().getDisplayMetrics();
		width = display.widthPixels;
		mImageView = (ImageView) findViewById(R.id.img1);
		LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView
				.getLayoutParams();
		layoutParams.width = width / pageCount;
		mImageView.setLayoutParams(layoutParams);

	}

	/**
	 * Checking a button makes the RadioGroup call onCheckedChanged, which fires the listener and
	 * runs tabChange.
	 */
	public void setPosition(int position) {

		RadioButton btn = (RadioButton) viewGroup.get(position);
		btn.setChecked(true);

	}

	public void setOnBtnActed(OnButtonActed onbtnActed) {
		this.onbtnacted = onbtnActed;
	}

	public void tabChange(int index) {
		try {
			TranslateAnimation animation = new TranslateAnimation(
					mCurrentCheckedRadioLeft, index * width / pageCount, 0f, 0f);
			animation.setFillAfter(true);
			animation.setDuration(150);
			mImageView.startAnimation(animation);
			// The group has already switched its checked button when this runs, so this reads the
			// new tab's left edge and keeps it as the next start.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();

			for (int i = 0; i < viewGroup.size(); i++) {
				if (i == index) {
					RadioButton btn = (RadioButton) viewGroup.get(i);
					btn.setTextColor(getResources().getColor(R.color.title_bg));
				} else {
					RadioButton btn = (RadioButton) viewGroup.get(i);
					btn.setTextColor(getResources().getColor(R.color.text_gray));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnButtonActed {

		public void onClickItemBtn(int position);

	}

	/**
	 * onbtnacted is used without a null check, so setOnBtnActed must be called before any button
	 * becomes checked, including through setPosition.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.btn_one) {
			onbtnacted.onClickItemBtn(0);
			tabChange(0);
		} else if (checkedId == R.id.btn_two) {

			onbtnacted.onClickItemBtn(1);
			tabChange(1);

		} else if (checkedId == R.id.btn_three) {

			onbtnacted.onClickItemBtn(2);
			tabChange(2);

		} else if (checkedId == R.id.btn_four) {

			onbtnacted.onClickItemBtn(3);
			tabChange(3);

		} else if (checkedId == R.id.btn_five) {

			onbtnacted.onClickItemBtn(4);
			tabChange(4);

		}
	}

	/**
	 * 得到选中的radio的左坐标
	 * 
	 * @return
	 */
	private float getCurrentCheckedRadioLeft() {
		if (btn_one.isChecked()) {
			return 0;
		} else if (btn_two.isChecked()) {
			return width / pageCount;
		} else if (btn_three.isChecked()) {
			return width * 2 / pageCount;
		} else if (btn_four.isChecked()) {
			return width * 3 / pageCount;
		}else if(btn_five.isChecked()){
			return width * 4 / pageCount;
		}else {
			return 0;
		}
	}
}
