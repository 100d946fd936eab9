/*
 * Drop-down menu of six clickable rows plus a title, built from a caller-supplied layout resource.
 * The constructor inflates the layout, and initView configures the window and looks up each row by
 * id, so the layout must contain every id used. One click listener is shared by all rows and must
 * tell them apart by view id. showPopupWindow toggles the menu below an anchor view.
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

public class CostMorePopWindow extends PopupWindow {

	// 顶部菜单View
	private View conentView;

	String TAG = CostMorePopWindow.class.getName();

	Activity mActivity = null;

	private RelativeLayout re_add;

	private RelativeLayout re_all, re_has_pass, re_has_submit, re_hasnot_pass,
			re_i_pass;

	private TextView pop_title_tv;

	/**
	 * 打开更多操作菜单
	 * 
	 * @param act
	 * @param layout
	 */
	public CostMorePopWindow(Activity act, int layout) {
		// Inflates the layout with no parent and wraps both dimensions to the content.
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
		// The literal is zero, giving a fully transparent colour, so only the inflated layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);

		re_add = (RelativeLayout) conentView.findViewById(R.id.re_add);

		pop_title_tv = (TextView) conentView.findViewById(R.id.pop_title_tv);

		re_hasnot_pass = (RelativeLayout) conentView
				.findViewById(R.id.re_hasnot_pass);
		re_has_pass = (RelativeLayout) conentView.findViewById(R.id.re_has_pass);
		re_has_submit = (RelativeLayout) conentView
				.findViewById(R.id.re_has_submit);
		re_all = (RelativeLayout) conentView.findViewById(R.id.re_all);
		re_i_pass = (RelativeLayout) conentView.findViewById(R.id.re_i_pass);
	}

	

	public TextView getPop_title_tv() {
		return pop_title_tv;
	}

	/**
	 * Attaches the same listener to all six rows; call it after construction, once the rows have
	 * been looked up.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		re_add.setOnClickListener(listener);
		re_hasnot_pass.setOnClickListener(listener);
		re_has_pass.setOnClickListener(listener);
		re_has_submit.setOnClickListener(listener);
		re_all.setOnClickListener(listener);
		re_i_pass.setOnClickListener(listener);
	}

	

	public RelativeLayout getRe_add() {
		return re_add;
	}

	/**
	 * These setters replace only the field reference; a row set this way does not get the listener
	 * unless setOnClickListener is called again.
	 */
	public void setRe_add(RelativeLayout re_add) {
		this.re_add = re_add;
	}

	public RelativeLayout getRe_hasnot_pass() {
		return re_hasnot_pass;
	}

	public void setRe_hasnot_pass(RelativeLayout re_hasnot_pass) {
		this.re_hasnot_pass = re_hasnot_pass;
	}

	public RelativeLayout getRe_has_pass() {
		return re_has_pass;
	}

	public void setRe_has_pass(RelativeLayout re_has_pass) {
		this.re_has_pass = re_has_pass;
	}

	public RelativeLayout getRe_has_submit() {
		return re_has_submit;
	}

	public void setRe_has_submit(RelativeLayout re_has_submit) {
		this.re_has_submit = re_has_submit;
	}

	public RelativeLayout getRe_all() {
		return re_all;
	}

	public void setRe_all(RelativeLayout re_all) {
		this.re_all = re_all;
	}

	public RelativeLayout getRe_i_pass() {
		return re_i_pass;
	}

	public void setRe_i_pass(RelativeLayout re_i_pass) {
		this.re_i_pass = re_i_pass;
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {

		// First call shows the menu directly under the anchor with no offset; a call while it is
		// showing dismisses it.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow

			this.showAsDropDown(parent, 0, 0);

		} else {
			this.dismiss();
		}
	}

}
