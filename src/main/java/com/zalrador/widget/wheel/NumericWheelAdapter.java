package com.zalrador.widget.wheel;

/**
 * Wheel items for the whole numbers from min to max, each written with an optional
 * String.format pattern such as "%02d".
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int len = Integer.toString(max).length();
		if (minValue < 0) {
			len++;
		}
		if (format != null) {
			len = Math.max(len, String.format(format, maxValue).length());
		}
		return len;
	}
}
