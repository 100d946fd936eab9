/*
 * Shows the track screen for a user. onCreate only inflates the map layout. Fields for the map, a
 * date wheel, route search with its overlay, and the location list are declared but not set here.
 */
package com.dravetec.ydbg.activity.field.manager;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.zalrador.base.BaseActivity;
import com.zalrador.utils.OverlayManager;
import com.zalrador.widget.wheel.WheelMain;
import com.alrorio.R;
import com.dravetec.bean.FieldManagerPhoneBook;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ViewTrackActivity extends BaseActivity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button button_date;
	private WheelMain wheelMain;
	private String date = "";
	private String timeFormat = "yyyy-MM-dd";
	private TextView s_tv;
	private String name;
	// 初始化全局 DateFormat 类
	private DateFormat dateFormat = new SimpleDateFormat(timeFormat);
	private List<FieldManagerPhoneBook> mData = new ArrayList<FieldManagerPhoneBook>();
	RoutePlanSearch mSearch = null;
	int nodeIndex = -1;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	private int userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_track_map);
	}
}
