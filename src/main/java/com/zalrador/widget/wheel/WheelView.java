package com.zalrador.widget.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A plain vertical wheel: it shows VISIBLE_ITEMS items of its adapter with the current one in
 * the middle band. Dragging moves one item per item height; letting go snaps to the middle.
 * A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private float textSize;

	private Paint itemPaint;
	private Paint centerPaint;
	private Paint linePaint;

	private float lastY;
	// drag distance not yet turned into an item change, in px
	private float offset = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setTextAlign(Paint.Align.CENTER);
		centerPaint.setColor(Color.BLACK);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		setTextSize((int) (18 * context.getResources().getDisplayMetrics().scaledDensity));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// keeps the current item inside the new range
		setCurrentItem(currentItem);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** 选中项右侧的单位，如“年” **/
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** 字体大小，单位 px **/
	public void setTextSize(int px) {
		textSize = px;
		itemPaint.setTextSize(px);
		centerPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. The changed
	 * listeners hear of a real change only.
	 */
	public void setCurrentItem(int index) {
		int count = adapter.getItemsCount();
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private float itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int chars = adapter == null ? 4 : adapter.getMaximumLength();
		float width = centerPaint.measureText("0") * chars + textSize;
		if (label != null) {
			width += centerPaint.measureText(label) * 2;
		}
		int w = resolveSize((int) width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (itemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float half = itemHeight() / 2;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
		canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		int reach = VISIBLE_ITEMS / 2 + 1;
		for (int i = -reach; i <= reach; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			float y = centerY + i * itemHeight() + offset;
			// baseline a third of the text size below the item's middle
			canvas.drawText(text, centerX, y + textSize / 3, i == 0 ? centerPaint : itemPaint);
		}
		if (label != null) {
			float x = centerX + centerPaint.measureText(adapter.getItem(currentItem)) / 2 + centerPaint.measureText(label) / 2 + 2;
			canvas.drawText(label, x, centerY + textSize / 3, centerPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			float step = itemHeight();
			// dragging down brings the earlier items into the middle
			while (offset > step / 2) {
				if (!cyclic && currentItem == 0) {
					offset = 0;
					break;
				}
				setCurrentItem(currentItem - 1);
				offset -= step;
			}
			while (offset < -step / 2) {
				if (!cyclic && currentItem == adapter.getItemsCount() - 1) {
					offset = 0;
					break;
				}
				setCurrentItem(currentItem + 1);
				offset += step;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
