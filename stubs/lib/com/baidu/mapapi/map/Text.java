/*
 * Stand-in for the Baidu map SDK: a text label on the map, made from TextOptions.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class Text extends Overlay {
	Text(View view) {
		super(view);
	}
}
