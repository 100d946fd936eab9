/*
 * Bottom-anchored photo source menu with camera, local and cancel buttons, inflated from a
 * caller-supplied layout. The constructor keeps the context so the show methods can size the
 * window to the full screen through ScreenUtil. One click listener serves all three buttons, and
 * HideWnd dismisses the window.
 */
package com.zalrador.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.alrorio.R;

import org.lorreno.utils.ScreenUtil;

public class PopupPhotoMenuView extends PopupWindow {

	private Button btn_cancel;
	private Button btn_camera;
	private Button btn_local;
	private Context context;

	public PopupPhotoMenuView(Context context, int layout) {
		super(LayoutInflater.from(context).inflate(layout, null),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.context = context;
		initView();
	}

	public void initView() {

		View view = getContentView();
		setContentView(view);
		btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_local = (Button) view.findViewById(R.id.btn_local);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

	}

	public void setOnClickListener(android.view.View.OnClickListener onClickListener) {
		btn_camera.setOnClickListener(onClickListener);
		btn_local.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);
	}

	/**
	 * ShowWnd and show run the same steps: set the animation, show at the bottom of the parent's
	 * window, enable outside touches with an empty background, then resize.
	 */
	public void ShowWnd(View parent) {
		setAnimationStyle(R.style.animation);

		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		// Stretches the window to the full screen size reported by ScreenUtil, positioned at the
		// origin.
		update(0, 0, ScreenUtil.getWidth(context), ScreenUtil.getHeight(context));
	}
	
	public void show(View parent){
		setAnimationStyle(R.style.animation);

		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		update(0, 0, ScreenUtil.getWidth(context), ScreenUtil.getHeight(context));
	}
	
	/**
	 * Dismisses the window; calling show or ShowWnd again re-displays it.
	 */
	public void HideWnd(){
		dismiss();
	}

}
