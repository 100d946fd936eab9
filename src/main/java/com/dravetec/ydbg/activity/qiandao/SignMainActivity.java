/*
 * Shows a Baidu map of the device's position with a marker, next to menu entries that open other
 * activities or web pages. onCreate sets the layout, but the views, map and location client are
 * wired up in onResume. They are therefore set up again on every resume, and the client stopped in
 * onStop starts again at that point. Each fix reaches MyLocationListenner, which passes the
 * location data to the map, centres the map on the first fix only, records the address and
 * replaces the single marker.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalrador.activity.MyWebView;
import com.zalrador.base.BaseActivity;
import com.alrorio.R;

import org.lorreno.utils.ToastUtil;

public class SignMainActivity extends BaseActivity implements View.OnClickListener {


	private LinearLayout ll_timeset;
	private LinearLayout ll_body_sign;
	private String loc;
	private double lon;
	BaiduMap mBaiduMap;
	private double lat;
	/**
	 * Marker from the latest fix, kept so the next fix can remove it before adding its own.
	 */
	private Overlay addOverlay;
	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView = null;
	private LocationClient mLocClient;
	String TAG = "SignMainActivity";
	public MyLocationListenner myListener = new MyLocationListenner();
	private ImageView help_im;
	private Button ivbtn_add;
	private LinearLayout ll_body_signpoi;
	private LinearLayout ll_body_sign_web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only created here; it is configured, given its listener and started later in
		// intiMapView.
		mLocClient = new LocationClient(getApplicationContext());
		setContentView(R.layout.activity_signmain);
	}

	private void initView() {
		ll_timeset = (LinearLayout) findViewById(R.id.ll_timeset);
		ll_body_sign = (LinearLayout) findViewById(R.id.ll_body_sign);
		ll_body_signpoi = (LinearLayout) findViewById(R.id.ll_body_signpoi);
		ll_body_sign_web=(LinearLayout) findViewById(R.id.ll_body_sign_web);
		help_im = (ImageView) findViewById(R.id.help_im);
		ivbtn_add = (Button) findViewById(R.id.imgbtn_sign_add);
		ll_timeset.setOnClickListener(this);
		ivbtn_add.setOnClickListener(this);
		ll_body_sign.setOnClickListener(this);
		ll_body_signpoi.setOnClickListener(this);
		ll_body_sign_web.setOnClickListener(this);
		help_im.setOnClickListener(this);
	}

	private void intiMapView() {
		mMapView = (MapView) findViewById(R.id.mapView_sign);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(500);
		option.setIsNeedAddress(true);// 设置需要地址信息
		mLocClient.setLocOption(option);
		// Once started, the client delivers fixes to myListener, registered just above.
		mLocClient.start();
		mBaiduMap.setOnMyLocationClickListener(listener);
	}

	BaiduMap.OnMyLocationClickListener listener = new BaiduMap.OnMyLocationClickListener() {

		@Override
		public boolean onMyLocationClick() {
			// loc is assigned only from GPS or network fixes, and is null before the first one.
			ToastUtil.showMessage(getApplicationContext(), "您当前的位置是："+(loc == null ? "" : loc));
			return true;
		}
	};

	@Override
	public void onPause() {
		// The map view must be told of each pause, resume and destroy so it follows the activity's
		// lifecycle.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The client stops first, and mMapView is nulled after its onDestroy, so any fix that
		// still arrives returns early in the listener.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Runs on each resume, including the first one after onCreate, so the map and views are
		// set up before mMapView.onResume is called.
		intiMapView();
		initView();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onStop() {
		// The client stops when the activity leaves the screen and is started again by the next
		// onResume.
		mLocClient.stop();
		super.onStop();
	}
	public void back(View v){
		finish();
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Views are matched by identity against the fields set in initView, and the first three
		// branches open activities with the shared intent.
		if (v == ll_body_sign) {
			intent.setClass(context, NewSignActivity.class);
			startActivity(intent);
		}else if(v==ll_body_signpoi){
			intent.setClass(context, SignListActivity.class);
			startActivity(intent);
		}else if (v == ivbtn_add) {
			intent.setClass(context, SignPoiListActivity.class);
			startActivity(intent);

		}else if (v == help_im) {
			// Both web entries open MyWebView with a fixed address under URL and a screen title
			// under TITLE.
			Intent intent1 = new Intent(this, MyWebView.class);
			Bundle bb = new Bundle();
			bb.putString("URL", "http://www.signapp.example/wap_jygx/1183.html");
			bb.putString("TITLE", "使用指南");
			intent1.putExtras(bb);
			startActivity(intent1);
		}else if(v==ll_body_sign_web){
			Intent intent1 = new Intent(this, MyWebView.class);
			Bundle bb = new Bundle();
			bb.putString("URL", "http://user.signapp.example/m_attendance");
			bb.putString("TITLE", "考勤");
			intent1.putExtras(bb);
			startActivity(intent1);
		}
	}
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Turns the map's built-in location layer off again after passing it the data, leaving
			// the marker added below to show the position.
			mBaiduMap.setMyLocationEnabled(false);
			// isFirstLoc is never set back to true, so the map animates to the position only on
			// the first fix this activity instance receives.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// The address is updated only for GPS and network fixes, and any other fix type keeps
			// the previous address; lat and lon below take every fix.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {

				loc = location.getAddrStr();

			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				loc = location.getAddrStr();
			}
			lat = location.getLatitude();
			lon = location.getLongitude();
			
			// Removing the previous marker keeps at most one marker on the map.
			if(addOverlay!=null){
				addOverlay.remove();
			}
			LatLng point = new LatLng(lat, lon);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.my_position);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			// 在地图上添加Marker，并显示
			addOverlay = mBaiduMap.addOverlay(option);
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	boolean isFirstLoc = true;// 是否首次定位

}
