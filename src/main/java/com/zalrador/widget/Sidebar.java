package com.zalrador.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.dravetec.bean.FieldManagerPhoneBook;
import com.dravetec.bean.PhoneBookInfo;

/**
 * Letter index bar beside an address list sorted by header (first pinyin letter). Touching or
 * sliding over a letter scrolls the list to the first row whose header starts with it; "#" finds
 * the first row whose header starts with no letter.
 */
public class Sidebar extends View {

	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView mListView;
	private Paint mPaint;
	// index of the letter under the finger, -1 when not touched
	private int mTouched = -1;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	/**
	 * @param listView the list to scroll; its adapter is read at touch time, so it may be set
	 *                 later
	 * @param type     what the rows are (3 PhoneBookInfo, 4 FieldManagerPhoneBook); the rows say it
	 *                 themselves
	 */
	public void setListView(ListView listView, int type) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = (float) getHeight() / SECTIONS.length;
		for (int i = 0; i < SECTIONS.length; i++) {
			mPaint.setColor(i == mTouched ? Color.BLACK : Color.DKGRAY);
			mPaint.setFakeBoldText(i == mTouched);
			canvas.drawText(SECTIONS[i], getWidth() / 2f, cell * (i + 1) - (cell - mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int index = (int) (event.getY() / getHeight() * SECTIONS.length);
			index = Math.max(0, Math.min(SECTIONS.length - 1, index));
			if (index != mTouched) {
				mTouched = index;
				setBackgroundColor(0x22000000);
				scrollToSection(SECTIONS[index]);
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouched = -1;
			setBackgroundColor(Color.TRANSPARENT);
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 滚动到第一个属于该字母的行，没有则不动 **/
	private void scrollToSection(String section) {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null) {
			return;	// no data yet
		}
		// A ListView with header views wraps the adapter, so its positions already count them.
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			String header = item instanceof PhoneBookInfo ? ((PhoneBookInfo) item).getHeader()
					: item instanceof FieldManagerPhoneBook ? ((FieldManagerPhoneBook) item).getHeader() : null;
			if (section.equals(letterOf(header))) {
				mListView.setSelection(i);
				return;
			}
		}
	}

	/** header 的首字母（大写）；不是字母或为空时为 "#" **/
	public static String letterOf(String header) {
		if (header == null || header.trim().length() == 0) {
			return "#";
		}
		char c = Character.toUpperCase(header.trim().charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}
}
