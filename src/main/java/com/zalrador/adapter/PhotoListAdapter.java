package com.zalrador.adapter;

import java.util.List;

import android.content.Context;

import com.zalrador.activity.workteam.NoScrollGridAdapter;

/**
 * Pictures of a list of image URLs for a GridView, shown as NoScrollGridAdapter shows them. The
 * list is kept by reference; setItems swaps it and does not notify.
 */
public class PhotoListAdapter extends NoScrollGridAdapter {

	public PhotoListAdapter(Context ctx, List<String> items) {
		super(ctx, items);
	}

	public void setItems(List<String> items) {
		this.imageUrls = items;
	}
}
