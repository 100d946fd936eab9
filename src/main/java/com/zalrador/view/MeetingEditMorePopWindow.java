/*
 * Drop-down menu of five clickable rows for member, state, delete and edit actions, inflated from
 * a caller-supplied layout. initView sets window behaviour and looks up each row by id.
 * setOnClickListener attaches one shared listener, and showPopupWindow toggles visibility below an
 * anchor.
 */
package com.zalrador.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalrador.utils.Logger;
import com.alrorio.R;

public class MeetingEditMorePopWindow extends PopupWindow {

	// 顶部菜单View
	private View conentView;

	String TAG = MeetingEditMorePopWindow.class.getName();

	Activity mActivity = null;

	// 设置会议成员按钮
	private RelativeLayout re_set_meeting_member;

	private RelativeLayout re_set_meeting_state;

	private RelativeLayout re_del_meeting;

	private RelativeLayout re_set_conference_member;

	private RelativeLayout re_edit_meeting;

	/**
	 * 打开更多操作菜单
	 * 
	 * @param act
	 * @param layout
	 */
	public MeetingEditMorePopWindow(Activity act, int layout) {
		super(LayoutInflater.from(act).inflate(layout, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		Logger.e(TAG, "AddPopWindow:" + act);
		mActivity = act;
		initView();
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initView() {

		conentView = getContentView();
		// 产生的菜单的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		// 产生的菜单的高
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// Transparent background (colour value zero), with focus and outside touches enabled
		// above.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		// Every id below must be present in the supplied layout; a missing one leaves its field
		// null and makes setOnClickListener fail.
		re_set_meeting_member = (RelativeLayout) conentView
				.findViewById(R.id.re_set_meeting_member);

		re_set_conference_member = (RelativeLayout) conentView
				.findViewById(R.id.re_set_conference_member);

		re_set_meeting_state = (RelativeLayout) conentView
				.findViewById(R.id.re_set_meeting_state);

		re_del_meeting = (RelativeLayout) conentView
				.findViewById(R.id.re_del_meeting);

		re_edit_meeting = (RelativeLayout) conentView
				.findViewById(R.id.re_edit_meeting);
		
	}

	/**
	 * All five rows share this listener, which must branch on the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		re_set_meeting_member.setOnClickListener(listener);

		re_set_conference_member.setOnClickListener(listener);

		re_set_meeting_state.setOnClickListener(listener);

		re_del_meeting.setOnClickListener(listener);

		re_edit_meeting.setOnClickListener(listener);
	}

	

	public RelativeLayout getRe_edit_meeting() {
		return re_edit_meeting;
	}

	public RelativeLayout getRe_set_meeting_member() {
		return re_set_meeting_member;
	}

	public RelativeLayout getRe_set_conference_member() {
		return re_set_conference_member;
	}

	public RelativeLayout getRe_set_meeting_state() {
		return re_set_meeting_state;
	}

	public RelativeLayout getRe_del_meeting() {
		return re_del_meeting;
	}


	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {

		// Calling this repeatedly alternates between showing under the anchor and dismissing.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow

			this.showAsDropDown(parent, 0, 0);

		} else {
			this.dismiss();
		}
	}

}
