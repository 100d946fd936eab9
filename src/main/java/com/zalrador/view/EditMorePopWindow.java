/*
 * Drop-down menu with three clickable rows and three text views, inflated from a caller-supplied
 * layout that must contain every id looked up in initView. The text-view getters let the caller
 * change labels after construction, and one shared click listener covers the rows. showPopupWindow
 * shows the menu under an anchor or dismisses it if already showing.
 */
package com.zalrador.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.utils.Logger;
import com.alrorio.R;

public class EditMorePopWindow extends PopupWindow {

	// 顶部菜单View
	private View conentView;

	String TAG = EditMorePopWindow.class.getName();

	Activity mActivity = null;

	// 删除按钮
	private RelativeLayout re_del;

	private RelativeLayout re_edit_employee;

	private RelativeLayout re_edit_ext;

	private TextView ext_tv, edit_tv, notify_tv;

	/**
	 * 打开更多操作菜单
	 * 
	 * @param act
	 * @param layout
	 */
	public EditMorePopWindow(Activity act, int layout) {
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
		// Zero colour value: a fully transparent background behind the inflated content.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		re_del = (RelativeLayout) conentView.findViewById(R.id.re_del);
		
		re_edit_employee = (RelativeLayout) conentView.findViewById(R.id.re_edit_employee);
		
		re_edit_ext = (RelativeLayout) conentView.findViewById(R.id.re_edit_ext);

		notify_tv = (TextView) conentView.findViewById(R.id.notify_tv);
		edit_tv = (TextView) conentView.findViewById(R.id.edit_tv);
		ext_tv = (TextView) conentView.findViewById(R.id.ext_tv);
	}

	/**
	 * Wires only the three rows; the text views receive no listener, so clicks are handled by the
	 * row that contains them.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		
		re_del.setOnClickListener(listener);
		
		re_edit_employee.setOnClickListener(listener);
		
		re_edit_ext.setOnClickListener(listener);
	}

	public RelativeLayout getRe_edit_ext() {
		return re_edit_ext;
	}

	/**
	 * Callers can relabel items through these text views while the window exists.
	 */
	public TextView getExt_tv() {
		return ext_tv;
	}

	public TextView getNotify_tv() {
		return notify_tv;
	}

	public TextView getEdit_tv() {
		return edit_tv;
	}

	/**
	 * Replaces the stored reference only; the view shown in the popup is not swapped.
	 */
	public void setEdit_tv(TextView edit_tv) {
		this.edit_tv = edit_tv;
	}

	public void setNotify_tv(TextView notify_tv) {
		this.notify_tv = notify_tv;
	}

	public RelativeLayout getRe_del() {
		return re_del;
	}

	public RelativeLayout getRe_edit_employee() {
		return re_edit_employee;
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {

		// Toggle: shows under the anchor at zero offset, or dismisses when already visible.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow

			this.showAsDropDown(parent, 0, 0);

		} else {
			this.dismiss();
		}
	}

}
