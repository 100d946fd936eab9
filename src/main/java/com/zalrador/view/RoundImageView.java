/*
 * Draws the image clipped to a circle centred in the view; for example, a 100×60 view shows a
 * circle 60 across.
 */
package com.zalrador.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：内容裁成居中的圆，直径取宽高中较小的一个。
 */
public class RoundImageView extends ImageView {

	private final Path clipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore limit the clip to the image drawing, so anything drawn on this canvas
		// afterwards is not clipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
