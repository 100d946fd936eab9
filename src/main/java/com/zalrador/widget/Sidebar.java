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

	/** 行是 PhoneBookInfo（企业通讯录） **/
	public static final int TYPE_PHONEBOOK = 3;
	/** 行是 FieldManagerPhoneBook（外勤人员） **/
	public static final int TYPE_FIELD_MANAGER = 4;

	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private ListView mListView;
	private int mType;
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
	 * @param type     what the adapter's rows are: TYPE_PHONEBOOK or TYPE_FIELD_MANAGER
	 */
	public void setListView(ListView listView, int type) {
		mListView = listView;
		mType = type;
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

	/** 滚动到第一个以该字母开头的行，没有则不动 **/
	private void scrollToSection(String section) {
		if (mListView == null || mListView.getAdapter() == null) {
			return;
		}
		Adapter adapter = mListView.getAdapter();
		// A ListView with header views wraps the adapter, so its positions already count them.
		for (int i = 0; i < adapter.getCount(); i++) {
			String header = getHeader(adapter.getItem(i));
			if (header == null || header.trim().length() == 0) {
				continue;
			}
			String first = header.trim().substring(0, 1).toUpperCase();
			boolean letter = first.charAt(0) >= 'A' && first.charAt(0) <= 'Z';
			if (section.equals("#") ? !letter : section.equals(first)) {
				mListView.setSelection(i);
				return;
			}
		}
	}

	private String getHeader(Object item) {
		if (mType == TYPE_PHONEBOOK && item instanceof PhoneBookInfo) {
			return ((PhoneBookInfo) item).getHeader();
		}
		if (mType == TYPE_FIELD_MANAGER && item instanceof FieldManagerPhoneBook) {
			return ((FieldManagerPhoneBook) item).getHeader();
		}
		return null;
	}
}
