package com.zalrador.widget.wheel;

/**
 * Wheel items for the whole numbers from min to max, each written with a String.format pattern
 * such as "%02d".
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
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return String.format(format, maxValue).length();
	}
}
