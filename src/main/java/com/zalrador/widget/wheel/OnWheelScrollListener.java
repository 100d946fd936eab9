package com.zalrador.widget.wheel;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() and onScrollingFinished() methods are called
 * respectively when wheel view has been scrolled and has come to standstill.<br>
 * A typical example how to use it to disable view during scrolling:<br>
 * 
 * <code>
 * OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {<br>
	 public void onScrollingStarted(WheelView wheel) {<br> 
        view.setEnabled(false);<br>
     }<br>
     public void onScrollingFinished(WheelView wheel) {<br>
        view.setEnabled(true);<br>
     }<br>
 };<br>
 * </code>
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
