/*
 * Shows customer locations on a Baidu map. With type 0 it shows one point, read from the "name",
 * "latitude" and "longitude" extras; with type 1 it shows every row of the "data" list. Overlays
 * are rebuilt on each resume, and each marker's z-index links a tapped marker back to its row,
 * whose name then appears in an info window. The map's built-in zoom controls are hidden, and two
 * layout buttons zoom between levels 3 and 20 instead. The map view's lifecycle calls follow the
 * activity's, and the marker icon shared by all markers is released on destroy.
 */
package com.zalrador.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.utils.L;
import com.zalrador.base.BaseActivity;
import com.alrorio.R;

import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;

/**
 * 
 * 客户地图类
 * 
 */
public class CutomerMapActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private int pageindex = 0;
	private int pageSize = 10;
	private int totalSize = 0;
	/**
	 * 0 for a single location, 1 for a list of rows.
	 */
	private int type = 0;
	private double lat = 0;
	private double lng = 0;
	private TextView s_tv;
	private String name;
	protected ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();// 数据源
	/**
	 * One icon shared by every marker; it is recycled in onDestroy.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory
			.fromResource(R.drawable.icon_gcoding);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_out_location_map);
		EventBus.getDefault().register(this);
		// Bundle.getInt returns 0 when "type" is absent, which selects the single-location mode.
		type = getIntent().getExtras().getInt("type");
		initViews();
		addListener();
	}

	private void initViews() {
		s_tv = (TextView) findViewById(R.id.s_tv);
		MapStatusUpdate msu;
		if (type == 0) {
			/**
			 * type: 0 显示一个位置 1 显示多个位置
			 */
			name = getIntent().getExtras().getString("name");
			lat = getIntent().getExtras().getDouble("latitude");
			lng = getIntent().getExtras().getDouble("longitude");
			s_tv.setText(name + "-定位信息");
			// Both modes start at zoom level 8.
			msu = MapStatusUpdateFactory.zoomTo(8.0f);
		} else {
			msu = MapStatusUpdateFactory.zoomTo(8.0f);
			mData = (ArrayList<Map<String, Object>>) getIntent().getExtras()
					.getSerializable("data");
		}
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(msu);
		// Finds the map view's own ZoomControls child and hides it, leaving only this layout's
		// zoom buttons.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		hideZoomView();
	}

	public void hideZoomView() {
		zoomInBtn = (Button) findViewById(R.id.btnmagnify);
		zoomOutBtn = (Button) findViewById(R.id.btnnarrow);
		// 地图放大
		zoomInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				L.i(Float.toString(zoomLevel));
				// Zooms in only below level 20. At 20 the button is disabled until a zoom out
				// enables it again.
				if (zoomLevel < 20) {
					MapStatusUpdateFactory.zoomIn();
					mBaiduMap
							.setMapStatus(MapStatusUpdateFactory.zoomIn());

					zoomOutBtn.setEnabled(true);
				} else {
					Toast.makeText(CutomerMapActivity.this, "已经放至最大！", Toast.LENGTH_SHORT)
							.show();
					zoomInBtn.setEnabled(false);
				}
			}
		});
		/**
		 * 地图缩小功能
		 **/
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Zooms out only above level 3. At 3 the button is disabled until a zoom in
				// enables it again.
				if (mBaiduMap.getMapStatus().zoom > 3) {
					mBaiduMap
							.setMapStatus(MapStatusUpdateFactory.zoomOut());
					zoomInBtn.setEnabled(true);
				} else {
					zoomOutBtn.setEnabled(false);
					Toast.makeText(CutomerMapActivity.this, "已经缩至最小！", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
	}

	private Button zoomInBtn;
	private Button zoomOutBtn;

	public void initOverlay(ArrayList<Map<String, Object>> _data) {
		Map<String, Object> map;
		// The loop index j serves as the marker's z-index and, plus one, as its label, so rows
		// keep their positions: if row 1 has no coordinates, the labels read 1 and 3 and z-index 2
		// still points to row 2.
		for (int j = 0; j < _data.size(); j++) {
			map = _data.get(j);
			// lat and lng are read through String.valueOf, so a missing key becomes "null" and
			// parseDouble throws. Such a row, like one with a non-numeric value, gets no marker.
			LatLng llA;
			try {
				llA = new LatLng(Double.parseDouble(String.valueOf(map
						.get("lat"))), Double.parseDouble(String.valueOf(map
						.get("lng"))));
			} catch (NumberFormatException e) {
				continue;
			}
			MarkerOptions ooA = new MarkerOptions().position(llA)
					.icon(bd).zIndex(j).draggable(true);
			ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
			mBaiduMap.addOverlay(ooA);
			OverlayOptions textOption = new TextOptions().fontSize(36)
					.fontColor(getResources().getColor(R.color.blue_font))
					.text("" + (j + 1)).position(llA);

			mBaiduMap.addOverlay(textOption);
		}
	}

	public void initOverlay0() {
		// Uses the lat, lng and name read in initViews for type 0.
		LatLng llA = new LatLng(lat, lng);
		MarkerOptions ooA = new MarkerOptions().position(llA)
				.icon(bd).zIndex(0).draggable(true);
		ooA.animateType(MarkerOptions.MarkerAnimateType.drop);
		mBaiduMap.addOverlay(ooA);
		OverlayOptions textOption = new TextOptions().fontSize(36)
				.fontColor(getResources().getColor(R.color.blue_font))
				.text(name).position(llA);

		mBaiduMap.addOverlay(textOption);

	}

	private void addListener() {
		// A tapped marker gets an info window drawn from a button at a y offset of 100, and
		// clicking that window hides it. Returning true marks the tap as handled.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(final Marker marker) {

				if (type == 0) {
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.custom_pop);
					button.setText(name);
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, 100,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);

				} else {
					// The marker's z-index is the row index it was given in initOverlay, so the
					// tapped marker maps back to its own row in mData.
					Map<String, Object> map = mData.get(marker.getZIndex());
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.custom_pop);
					button.setText(String.valueOf(map.get("name")));
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng ll = marker.getPosition();
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll, 100,
							listener);
					mBaiduMap.showInfoWindow(mInfoWindow);

				}

				return true;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The overlays are added again on each resume, so the old ones go first.
		mBaiduMap.clear();
		if (type == 0) {
			initOverlay0();

		} else {
			if (totalSize != 0) {
				pageSize = totalSize;
			}
			pageindex = 0;
			initOverlay(mData);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		if (type == 1) {
			if (pageindex != 0) {
				totalSize = pageindex * pageSize;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onDestroy() {
		// Removes the EventBus registration made in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// The shared icon is recycled only after the map view is destroyed, because every marker
		// uses it.
		bd.recycle();
	}

	public void back(View view) {
		finish();
	}

}
