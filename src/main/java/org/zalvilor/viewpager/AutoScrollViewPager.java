/*
 * Builds an auto-advancing image banner. init stores the ad list and sizes the inflated layout,
 * then makes one page per ad plus a copy of the last ad before the first and a copy of the first
 * ad after the last, adds a row of dots and starts the timer. The adapter loads each page's image
 * and click target, and TaggleHandler moves on every three seconds. onPageSelected jumps from an
 * end copy to the matching real page, so scrolling appears endless. init must run before the first
 * tick, since the handler and listener read mPager, views and dotList.
 */
package org.zalvilor.viewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.activity.MyWebView;
import com.zalrador.utils.Logger;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.List;

import org.lorreno.utils.ScreenUtil;

public class AutoScrollViewPager extends LinearLayout implements ViewPager.OnPageChangeListener {
	
	private ViewPager mPager;// viewpager
	private ArrayList<View> views;// page集合
	private View view1;
	/**
	 * Position of the next page to show; 1 is the first real ad, since position 0 holds the copy
	 * of the last ad.
	 */
	private int currentItem = 1;
	String LOGTAG="AutoScrollViewPager";
	private LinearLayout dot;
	private List<ImageView> dotList;
	//高，宽
	private int mIVHeight = 200;
	private int mIVWidth = -1;
	//imageview 展示
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * 广告广告相关数据
	 */
	private List<AdvInfo> mList = null;
	
	/**
	 * The image options cache in memory and on disk, stretch images to fill, and show the
	 * placeholder drawable for an empty source such as the one bindList sets.
	 */
	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.e(LOGTAG,"AutoScrollViewPager");
		mCtx = context;
		// 图片显示配置
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.ic_back_focus)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		
		
		LayoutInflater mInflater =(LayoutInflater) context
			    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adview = mInflater.inflate(R.layout.view_viewpager, null);
		// 将layout加载到linearlayout中
		addView(adview);
	}
	
	View adview;
	
	private Context mCtx;
	/**
	 * LayoutParams here is LinearLayout's and is applied to the inflated banner; the stored height
	 * is reused for every page made in initViewPager.
	 */
	private void setViewHeight(int h,int wd) {
		mIVHeight = h;
		mIVWidth = wd;
		//设置view的高度
		LayoutParams params = new LayoutParams(0, 0);
		params.height = h;
		params.width = wd;	
		adview.setLayoutParams(params);
	}
	
	public void init(List<AdvInfo> list,int ivHeight,int ivWidth){
		mList = list;
		
		// 设置view的高度
		setViewHeight(ivHeight,ivWidth);
		
		// A null or empty list becomes one placeholder entry with no image source, so there is still
		// one real page between the two end copies.
		if(mList == null || mList.isEmpty()){
			mList = new ArrayList<AdvInfo>();
			bindList();
		}
		//初始化adpater
		initViewPager();
		//添加点
		initDot();
		
		// The first tick comes after 2 seconds; each later tick reschedules itself 3 seconds out.
		taggletHandler.sleep(2000);
	}
	
	public void bindList(){
		AdvInfo adv = new AdvInfo();
		adv.setImagesrc("");
		mList.add(adv);
	}
	
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		LayoutInflater mInflater =  LayoutInflater.from(mCtx);
		// Example: 3 ads give 5 pages; position 0 shows ad 2, positions 1 to 3 show ads 0 to 2,
		// and position 4 shows ad 0.
		int size = mList.size() + 2;
		for (int i = 0; i < size; i++) {
			// instantiateItem casts each page to ImageView, so view_ad_bg must inflate to one.
			view1 = mInflater.inflate(R.layout.view_ad_bg, null);
			LayoutParams pa = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pa.width = LayoutParams.FILL_PARENT;
			pa.height =  mIVHeight;
			view1.setLayoutParams(pa);
			views.add(view1);
		}
		mPager.setAdapter(new myPagerAdapter());// 设置适配器
		
		mPager.setCurrentItem(1);
		mPager.setOnPageChangeListener(this);// 设置页面切换监听
	}
	
	private void initDot() {
		dot = (LinearLayout) findViewById(R.id.dot);
		dot.removeAllViews();
		dotList = new ArrayList<ImageView>();
		// Dots appear only with at least two ads (more than 3 pages); one dot is made per page so
		// dotList indices match page positions, and the dots of the two end copies are hidden.
		if (views.size() > 3) {
			dot.setVisibility(View.VISIBLE);
			for (int i = 0; i < views.size(); i++) {
				LinearLayout.LayoutParams myParams;
				
				// Screens exactly 1536 pixels wide get fixed 40-pixel dots instead of wrap-content
				// ones.
				if(ScreenUtil.getWidth(mCtx)==1536){
					myParams = new LinearLayout.LayoutParams(40, 40);
				}else{
					myParams = new LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
							android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				
				myParams.setMargins(5, 0, 5, 0);
				
				ImageView dotView = new ImageView(mCtx);
				if (i == 0){
					dotView.setVisibility(View.GONE);
				}else if (i == 1) {
					dotView.setVisibility(View.VISIBLE);
					dotView.setBackgroundResource(R.drawable.dot_red);
				} else if(i > 1 && i < views.size() - 1){
					dotView.setVisibility(View.VISIBLE);
					dotView.setBackgroundResource(R.drawable.dot_white);
				}else {
					dotView.setVisibility(View.GONE);
				}
				dotView.setLayoutParams(myParams);
				dot.addView(dotView);
				setDotParams();
				dotList.add(dotView);
			}
		} else {
			dot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置点的位置
	 */
	private void setDotParams() {
		int height = adview.getHeight();
		int width = adview.getWidth();
		
		
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		dotParams.width = LayoutParams.WRAP_CONTENT;
		dotParams.height = LayoutParams.WRAP_CONTENT;
		

		dotParams.gravity = Gravity.RIGHT;
		dotParams.rightMargin = 10;
		// The negative top margin pulls the right-aligned dot row up over the bottom edge of the
		// banner.
		if(ScreenUtil.getWidth(mCtx)==1536){
			dotParams.topMargin = -40;
		} else{
			dotParams.topMargin = -20;
		}
		
		dot.setLayoutParams(dotParams);
	}
	
	TaggleHandler taggletHandler = new TaggleHandler();;
	
	class TaggleHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// currentItem is shown first and advanced afterwards; onPageSelected also rewrites it,
			// so the next tick continues from the page on screen, including after a swipe.
			mPager.setCurrentItem(currentItem);
			taggletHandler.sleep(3000);
			if (currentItem >= views.size())
				currentItem = 1;
			else
				currentItem++;
		}

		/**
		 * Removing any pending message first keeps a single tick queued, so calling sleep again
		 * restarts the delay instead of adding a second timer.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		// The screen holding the banner is gone: the pending tick is removed, so it no longer
		// keeps the view and the screen alive.
		taggletHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	

	@Override
	public void onPageSelected(int position) {
		
		int pos = position;
		// With 3 ads, selecting position 0 (copy of ad 2) jumps to position 3, and selecting
		// position 4 (copy of ad 0) jumps to position 1; the jump is not animated, so the swap is
		// not seen.
		if (position == 0){
			pos = mList.size();
		}else if (pos == mList.size() + 1){
			pos = 1;
		}
		if(position != pos){
			currentItem = pos;
		}else{
			currentItem = position;
		}
		mPager.setCurrentItem(currentItem, false);
		// The dot at index currentItem belongs to the real page now shown.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem) {
				dotList.get(i).setBackgroundResource(R.drawable.dot_red);
			} else {
				dotList.get(i).setBackgroundResource(
						R.drawable.dot_white);
			}
		}
	}

	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages stay in views after removal, so the same view is added back when its position
			// is instantiated again.
			try {
				((ViewPager) container).removeView(views.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			ImageView iView = (ImageView) views.get(position);
			
			try {
				if (views.get(position) != null) {
					final int adIndex;
					
					// adIndex is the ad a page stands for; the click listener captures it, so an
					// end copy opens the same ad as its real page.
					if (position == 0) {//循环至最后一张
						String url = mList.get(mList.size() - 1).getImagesrc();
						imageLoader.displayImage(url, iView,options);	
						adIndex = mList.size() - 1;
					} else if (position == views.size() - 1) {//循环至第一张
						String url = mList.get(0).getImagesrc();
						imageLoader.displayImage(url, iView,options);
						adIndex = 0;
					} else { 
						String url = mList.get(position - 1).getImagesrc();
						imageLoader.displayImage(url, iView,options);		
						adIndex = position - 1;
					}
					
					views.get(position).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									AdvInfo TJ = mList.get(adIndex);
									String url = TJ.getImageurl();
									if (url != null)
										url = url.trim();
									if (url != null && url.length() != 0) {										
										// 有url时打开网页
										Intent intent = new Intent(mCtx,MyWebView.class);
										if (url.startsWith("http:") || url.startsWith("https:")) {
											intent.putExtra("URL", url);
										}else
											intent.putExtra("URL", "http://" + url);																				
										intent.putExtra("TITLE", TJ.getT());
										mCtx.startActivity(intent);
									}
								}
							});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return views.get(position);
		}
	}
	

}
