/*
 * Shows full-screen images in a swipeable pager. onCreate reads the URL array and start index,
 * then sets an indicator such as "3/5". A page-change listener keeps that indicator in step with
 * swipes. The adapter makes one ImageView per page when the pager asks for it, loads the image
 * through Universal Image Loader, and removes the view and its pending load when the page leaves.
 * Tapping any image finishes the activity.
 */
package com.zalrador.image.pager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrorio.R;

/**
 * 图片浏览：extras "image_urls"（String[]）为图片地址，"image_index" 为先显示的一张。左右滑动翻页，点图片关闭。
 */
public class ImagePagerActivity extends Activity {

	private ViewPager pager;
	private TextView indicator;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);

		// The "image_urls" extra must be present, because getCount and showIndicator read
		// urls.length without a null check.
		urls = getIntent().getStringArrayExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		pager.setAdapter(new ImagePagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The listener is added before this call, but for index 0 the current item does not change
		// and no selection event fires.
		pager.setCurrentItem(index);
		// The direct call sets the first indicator text; for example, index 2 of 5 URLs shows
		// "3/5".
		showIndicator(index);
	}

	private void showIndicator(int position) {
		indicator.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * A failed load or an empty URL shows default_avatar; EXIF orientation is applied when
		 * decoding.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which is why isViewFromObject can
			// compare by identity.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(urls[position], imageView, options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Any pending load is cancelled before the view is removed, so a late image is not
			// written into a detached view.
			ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
			container.removeView((View) object);
		}
	}
}
