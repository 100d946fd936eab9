/*
 * Draws a rectangular progress box: a one-colour frame along the view edges, an optional fill
 * proportional to percent, and a line of text centred on top. Each setter stores its value and
 * calls postInvalidate, so all drawing happens later in onDraw, which reads the current fields.
 * When isFaild is true, onDraw draws only the frame and a fixed failure message, ignoring percent
 * and str.
 */
package com.zalrador.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.lorreno.utils.ScreenUtil;

public class BatteryView extends View {

	// 进度百分比;
	private int percent;

	// 传入View的总宽度;
	private int total;

	// 传递View的宽度;
	private int parent_width;
	// 传递View的高度;
	private int parent_height;

	private double zoomX;

	/**
	 * Filled width in pixels, recomputed on every draw from percent and the current view width.
	 */
	private int dX;

	private final int color_frame = 0xff0ec3cc;

	private final int color_text = 0xFF000000;
	
	private final int color_faild = 0xffeaeaea;
	
	private final int color_text_faild = 0xFF000000;

	/**
	 * Text size in pixels, chosen once by init: 24 when the screen width reported by ScreenUtil is
	 * at least 720, otherwise 20.
	 */
	private int textSize = 20;
	
	/**
	 * Text drawn over the bar in the normal state; setText replaces it, and it starts as the
	 * waiting message.
	 */
	private String str ="等待上传";//最上层显示的文本;
	
	private int states = 0;
	
	private boolean isFaild = false;
	
	public BatteryView(Context context) {
		super(context);
		init(context);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (ScreenUtil.getWidth(context) >= 720) {
			textSize = 24;
		} else {
			textSize = 20;
		}
	}

	// 传递进度过来;
	public void setData(int per) {
		percent = per;
		// postInvalidate queues a redraw on the UI thread, so these setters may be called from a
		// worker thread such as an upload callback.
		postInvalidate();
	}
	
	
	public void setStates(int states){
		this.states = states;
		postInvalidate();
	}
	
	public void setText(String text){
		str = text;
		postInvalidate();
	}
	
	public void setFaild(boolean isFaild){
		this.isFaild = isFaild;
		postInvalidate();
	}
	

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取画出的view的宽度;
		parent_width = getWidth();
		// 获取view的高度;
		parent_height = getHeight();
		
		
		// The failure branch draws the same frame but no fill, and shows its own fixed message
		// instead of str.
		if(isFaild){//上传失败;
			Paint paint = new Paint();
			paint.setColor(color_frame);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			// 画线的方法;
			canvas.drawLine(0, 0, parent_width, 0, paint);
			canvas.drawLine(parent_width, 0, parent_width, parent_height, paint);
			canvas.drawLine(parent_width, parent_height, 0, parent_height, paint);
			canvas.drawLine(0, parent_height, 0, 0, paint);
			
			
			// 文字描述对象
			Paint paint_text = new Paint();
			paint_text.setColor(color_text_faild);
			paint_text.setStyle(Paint.Style.FILL);
			paint_text.setAntiAlias(true);
			paint_text.setStrokeWidth(2);
			// 设置font
			paint_text.setTextSize(textSize);
			paint_text.setTextAlign(Paint.Align.CENTER);
			
			// 在中间画出内容;
			canvas.drawText("上传失败!", parent_width / 2, parent_height / 2 + 5,
					paint_text);
		}else{
			// 总的外框;
			Paint paint = new Paint();
			// Frame lines run along the outer edges; the fill below is inset by one pixel on each
			// side so it stays inside them.
			paint.setColor(color_frame);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			// 画线的方法;
			canvas.drawLine(0, 0, parent_width, 0, paint);
			canvas.drawLine(parent_width, 0, parent_width, parent_height, paint);
			canvas.drawLine(parent_width, parent_height, 0, parent_height, paint);
			// When percent is nonzero, the fill covers that share of the inner width (width minus
			// 2), using integer division. For example, width 202 at 50 percent gives dX 100 and a
			// rectangle from x=1 to x=101.
			canvas.drawLine(0, parent_height, 0, 0, paint);
			
			// 判断画进行的进度,画进度;
			if (percent != 0) {
				// 计算实际的宽度;
				// 计算进度 百分比;
				dX = (percent * (parent_width -2)) / 100;
				// 在外框内画进度条;
				canvas.drawRect(1, 1, (dX+1), parent_height - 1, paint);
		
				
			}
			// 文字描述对象
			Paint paint_text = new Paint();
			paint_text.setColor(color_text);
			paint_text.setStyle(Paint.Style.FILL);
			paint_text.setAntiAlias(true);
			paint_text.setStrokeWidth(2);
			// 设置font
			paint_text.setTextSize(textSize);
			// Text is centred horizontally on width/2. drawText's y is the baseline, so height/2 +
			// 5 moves it a few pixels down to look vertically centred.
			paint_text.setTextAlign(Paint.Align.CENTER);
			
			// 在中间画出内容;
			canvas.drawText(str, parent_width / 2, parent_height / 2 + 5,
					paint_text);
		}
		
		
	}


}
