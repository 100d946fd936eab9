/*
 * Shows one location on a Baidu map. onCreate places the single marker at the extras' coordinates
 * and centres the map on it at zoom 16. Missing extras default to 0,0. The lifecycle methods pass
 * resume, pause and destroy on to the MapView, which needs them.
 */
package com.zalrador.message.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalrador.base.BaseActivity;
import com.alrorio.R;

/**
 * 位置信息: one marker at the "latitude"/"longitude" extras (doubles), centred at street zoom.
 */
public class BaiduMapActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Built along with the activity and shared by the one marker; it is recycled in onDestroy.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		double longitude = getIntent().getDoubleExtra("longitude", 0);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		LatLng latLng = new LatLng(latitude, longitude);
		mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(bd));
		// The map is centred on the marker itself, so the marker appears in the middle of the
		// screen.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16.0f));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// 地图销毁后再回收图标
		bd.recycle();
	}

	/**
	 * The View parameter lets this method serve as a click handler.
	 */
	public void back(View v) {
		finish();
	}
}
