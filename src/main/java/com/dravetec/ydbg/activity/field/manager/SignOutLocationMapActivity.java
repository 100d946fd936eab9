/*
 * Shows sign-out locations as numbered markers on a Baidu map, in one of three modes read from the
 * intent's "type" extra: every sign-out, one user's sign-outs, or a single location passed in.
 * onCreate reads the mode and wires the views. onResume hides the stock zoom controls, clears the
 * map, and either draws the single marker itself or sends an HTTP request. Replies arrive through
 * EventBus subscriber methods matched by tag; these parse the JSON into mData and hand it to
 * initOverlay. Marker clicks map a marker's z-index back to its position in mData to fill a popup.
 */
package com.dravetec.ydbg.activity.field.manager;

import android.content.Intent;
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
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.L;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.alrorio.R;
import com.dravetec.bean.FieldManagerPhoneBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorreno.utils.NetWorkTool;
import org.lorreno.utils.PinYinManager;
import org.lorreno.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignOutLocationMapActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private InfoWindow mInfoWindow;
	private Button zoomInBtn;
	private Button zoomOutBtn;
	private Button button_map;
	private TextView s_tv;
	/**
	 * One icon descriptor is shared by every marker drawn here and recycled in onDestroy, so no
	 * marker may be added after that.
	 */
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);// 标注图标
	/**
	 * A marker's z-index equals its entry's index in this list, which is how marker clicks find
	 * their data.
	 */
	private List<FieldManagerPhoneBook> mData = new ArrayList<FieldManagerPhoneBook>();
	private int pageindex = 0;// 页数
	private int pageSize = 10;// 每页条数
	/**
	 * For mode 1 this starts from the "totalsize" extra. onPause then stores the rows loaded so
	 * far and onResume uses the value as the page size, so a resumed screen refetches them all in
	 * one request; e.g. one page of 10 loaded gives 1 * 10 = 10.
	 */
	private int totalSize = 0;// 总条数
	private int type = 0;// 判断标识 0表示打开所有签退人的覆盖层 1表示打开某个签退人的覆盖层 2表示查看传入的单条定位
	private String name;
	private int userid;
	private FieldManagerPhoneBook fieldManagerPhoneBook;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_out_location_map);
		// Registering here, before onResume sends any request, lets the tagged replies reach the
		// subscriber methods below.
		EventBus.getDefault().register(this);
		// Bundle.getInt returns 0 when the key is absent, so a missing "type" selects the
		// all-sign-outs mode.
		type = getIntent().getExtras().getInt("type");
		initViews();
		addListener();
	}

	private void initViews() {
		s_tv = (TextView) findViewById(R.id.s_tv);
		button_map = (Button) findViewById(R.id.button_map);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// Mode 1 takes the user's name, id and starting row count from the intent; the name also
		// labels every entry parsed later, since that reply is not read for a name.
		if (type == 1) {
			name = getIntent().getExtras().getString("name");
			userid = getIntent().getExtras().getInt("userid");
			totalSize = getIntent().getExtras().getInt("totalsize");
			s_tv.setText(name + "-定位信息");
		} else if (type == 2) {
			fieldManagerPhoneBook = (FieldManagerPhoneBook) getIntent().getSerializableExtra("fieldManagerPhoneBook");
			s_tv.setText(fieldManagerPhoneBook.getName() + "-定位信息");
			button_map.setVisibility(View.GONE);
		} else {
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(8.0f);
			mBaiduMap.setMapStatus(mapStatusUpdate);
		}
	}

	// 自定义放大缩小按钮
	public void hideZoomView() {
		// Wires the layout's own zoom buttons; it runs on each onResume, so each call sets fresh
		// listeners on the same buttons.
		zoomInBtn = (Button) findViewById(R.id.btnmagnify);
		zoomOutBtn = (Button) findViewById(R.id.btnnarrow);
		// 放大
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float zoomLevel = mBaiduMap.getMapStatus().zoom;
				L.i(Float.toString(zoomLevel));
				// Zooming in stops at level 20 and zooming out at level 3. Reaching a limit
				// disables that button, and each successful step re-enables the opposite one; e.g.
				// at 20 the in-button stays disabled until a zoom out.
				if (zoomLevel < 20) {
					MapStatusUpdateFactory.zoomIn();
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
					zoomOutBtn.setEnabled(true);
				} else {
					Toast.makeText(SignOutLocationMapActivity.this, "已经放至最大！", Toast.LENGTH_SHORT).show();
					zoomInBtn.setEnabled(false);
				}
			}
		});
		// 缩小
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBaiduMap.getMapStatus().zoom > 3) {
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
					zoomInBtn.setEnabled(true);
				} else {
					zoomOutBtn.setEnabled(false);
					Toast.makeText(SignOutLocationMapActivity.this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 添加Overlay
	public void initOverlay(List<FieldManagerPhoneBook> mData) {
		// Adds a dropping marker and a blue number label for each entry. It does not clear the
		// map, so it relies on the clear done in onResume.
		List<LatLng> points = new ArrayList<LatLng>();
		for (int j = 0; j < mData.size(); j++) {
			FieldManagerPhoneBook fieldManagerPhoneBook = mData.get(j);
			LatLng latLng = new LatLng(fieldManagerPhoneBook.getLat(), fieldManagerPhoneBook.getLng());
			// The z-index is the list index j, which onMarkerClick uses to look the entry back up
			// in mData.
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bd).zIndex(j).draggable(true);
			markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
			mBaiduMap.addOverlay(markerOptions);
			// In mode 1 the camera centers on the first entry at zoom 16, set again on every pass
			// with the same result; the other modes only reset the zoom to 8.
			if (type == 1) {
				points.add(latLng);
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
						.newLatLngZoom(new LatLng(mData.get(0).getLat(), mData.get(0).getLng()), 16.0f);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			} else if (type == 2) {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(8.0f);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			} else {
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(8.0f);
				mBaiduMap.setMapStatus(mapStatusUpdate);
			}
			// 自定义文字内容
			OverlayOptions textOption = new TextOptions().fontSize(36).fontColor(getResources().getColor(R.color.blue_font)).text(j + 1 + "")
					.position(latLng);
			mBaiduMap.addOverlay(textOption);
		}
	}

	/**
	 * The handlers read mData and the mode only when they fire, so they can be installed before
	 * any reply arrives.
	 */
	private void addListener() {
		button_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the name and id from the intent; in mode 0 these were never set, so null
				// and 0 are sent.
				Intent intent = new Intent(SignOutLocationMapActivity.this, ViewTrackActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("userid", userid);
				startActivity(intent);
			}
		});
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Modes 0 and 1 fetch the entry by the marker's z-index. Mode 0 shows name, time
				// and place, while mode 1 leaves out the name because all its markers belong to
				// one user. Other modes use the single entry from the intent.
				if (type == 0) {
					FieldManagerPhoneBook fieldManagerPhoneBook = mData.get(marker.getZIndex());
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.custom_pop);
					button.setText(fieldManagerPhoneBook.getName() + "  " + fieldManagerPhoneBook.getCurtime() + "\n" + fieldManagerPhoneBook.getLocation());// 信息
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng tempLatLng = marker.getPosition();
					// The popup is a Button rendered to a bitmap and placed at the marker's
					// position with a y offset of 100; tapping it hides it.
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), tempLatLng, 100, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				} else if (type == 1) {
					FieldManagerPhoneBook fieldManagerPhoneBook = mData.get(marker.getZIndex());
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.custom_pop);
					button.setText(fieldManagerPhoneBook.getCurtime() + "\n" + fieldManagerPhoneBook.getLocation());// 信息
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng tempLatLng = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), tempLatLng, 100, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				} else {
					Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.custom_pop);
					button.setText(fieldManagerPhoneBook.getCurtime() + "\n" + fieldManagerPhoneBook.getLocation());// 信息
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							mBaiduMap.hideInfoWindow();
						}
					};
					LatLng tempLatLng = marker.getPosition();
					mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), tempLatLng, 100, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);
				}
				// Returning true marks the marker click as handled by this listener.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to follow the activity lifecycle, so it resumes together with it.
		mMapView.onResume();
		// Searches the map view's children for the built-in ZoomControls and hides the first one
		// found, leaving only the custom buttons.
		int count = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			// 缩放控件
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
		hideZoomView();// 放大缩小按钮监听
		// The overlays are added again on each resume, so the old ones go first.
		mBaiduMap.clear();
		if (type == 0) {
			doGetList0();
		} else if (type == 1) {
			// Mode 1 reloads from page 0 with the page size set to the rows already known; e.g. a
			// "totalsize" of 25 fetches 25 rows in one request.
			if (totalSize != 0) {
				pageSize = totalSize;
			}
			pageindex = 0;
			doGetList(0);
		} else if (type == 2) {
			// Mode 2 draws the passed location directly without a request. The map is first
			// centered on the point and then zoomed to 18.
			LatLng latLng = new LatLng(fieldManagerPhoneBook.getLat(), fieldManagerPhoneBook.getLng());
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bd).zIndex(0).draggable(true);
			markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
			mBaiduMap.addOverlay(markerOptions);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
			// 自定义文字内容
			OverlayOptions textOption = new TextOptions().fontSize(36).fontColor(getResources().getColor(R.color.blue_font)).text("1").position(latLng);
			mBaiduMap.addOverlay(textOption);
		} else {
			LatLng latLng = new LatLng(fieldManagerPhoneBook.getLat(), fieldManagerPhoneBook.getLng());
			MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bd).zIndex(0).draggable(true);
			markerOptions.animateType(MarkerOptions.MarkerAnimateType.drop);
			mBaiduMap.addOverlay(markerOptions);
			// 自定义文字内容
			OverlayOptions textOption = new TextOptions().fontSize(36).fontColor(getResources().getColor(R.color.blue_font)).text("1").position(latLng);
			mBaiduMap.addOverlay(textOption);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// Records pageindex * pageSize as the rows loaded, so the next onResume can use it. When
		// nothing has loaded (pageindex 0), totalSize keeps its previous value.
		if (type == 1) {
			if (pageindex != 0) {
				totalSize = pageindex * pageSize;
			}
		}
	}

	private void doGetList(int pageId) {
		// 如果网络不可用
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			return;
		} else {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/signout/?pages=" + pageindex + "&limit=" + pageSize + "&userid=" + userid, params,
					"/signout/SignOutLocationMapActivity");
		}
	}

	@Subscriber(tag = "/signout/SignOutLocationMapActivity")
	@SuppressWarnings("unchecked")
	private void updateReportList(HttpRspObject rspObj) {
		// Only a reply for page 0 clears mData, so later pages append. pageindex moves on only
		// after a successful parse.
		if (pageindex == 0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		// Status "0" counts as success. Anything else shows the server's message and leaves mData
		// as it stands after the page-0 clear above.
		if (status.equals("0")) {
			try {
				JSONArray jsonA = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				for (int i = 0; i < josnArray.length(); i++) {
					FieldManagerPhoneBook fieldManagerPhoneBook = new FieldManagerPhoneBook();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					int id = jsonObject.getInt("id");
					int userID = jsonObject.getInt("userID");
					double lat = jsonObject.getDouble("lat");
					double lng = jsonObject.getDouble("lng");
					String curtime = jsonObject.getString("curtime");
					String location = jsonObject.getString("location");
					fieldManagerPhoneBook.setCurtime(curtime);
					fieldManagerPhoneBook.setId(id);
					fieldManagerPhoneBook.setLat(lat);
					fieldManagerPhoneBook.setLng(lng);
					fieldManagerPhoneBook.setLocation(location);
					// Each entry gets the name from the intent and that name's first pinyin as
					// header, because this reply is not read for a name.
					fieldManagerPhoneBook.setName(name);
					fieldManagerPhoneBook.setUserID(userID);
					fieldManagerPhoneBook.setHeader(PinYinManager.getInstance().getFirstPinYin(name));
					mData.add(fieldManagerPhoneBook);
				}
				pageindex++;
				// initOverlay is given the whole accumulated list, not just this page.
				initOverlay(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private void doGetList0() {
		// Requests every sign-out with no paging or network check; the "/signout/0" tag routes the
		// reply to updateReportList0.
		DialogLoading.getInstance().showLoading(SignOutLocationMapActivity.this);
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(SignOutLocationMapActivity.this, "/signout/", params, "/signout/0");
	}

	@Subscriber(tag = "/signout/0")
	@SuppressWarnings("unchecked")
	private void updateReportList0(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				JSONArray jsonA = new JSONArray();
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				// mData is cleared only after the body and its data array parse, so a malformed
				// body keeps the previous list.
				mData.clear();
				for (int i = 0; i < josnArray.length(); i++) {
					FieldManagerPhoneBook fieldManagerPhoneBook = new FieldManagerPhoneBook();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					int id = jsonObject.getInt("id");
					int userID = jsonObject.getInt("userID");
					double lat = jsonObject.getDouble("lat");
					double lng = jsonObject.getDouble("lng");
					String curtime = jsonObject.getString("curtime");
					String location = jsonObject.getString("location");
					String mobileno = jsonObject.getString("mobileno");
					// Each item carries its own user's name, mobile number and face URL, and the
					// header is built from that name.
					String name = jsonObject.getString("name");
					String faceurl = jsonObject.getString("faceurl");
					fieldManagerPhoneBook.setCurtime(curtime);
					fieldManagerPhoneBook.setId(id);
					fieldManagerPhoneBook.setLat(lat);
					fieldManagerPhoneBook.setLng(lng);
					fieldManagerPhoneBook.setLocation(location);
					fieldManagerPhoneBook.setMobileno(mobileno);
					fieldManagerPhoneBook.setName(name);
					fieldManagerPhoneBook.setUserID(userID);
					fieldManagerPhoneBook.setHeader(PinYinManager.getInstance().getFirstPinYin(name));
					fieldManagerPhoneBook.setFaceurl(faceurl);
					mData.add(fieldManagerPhoneBook);
				}
				initOverlay(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(SignOutLocationMapActivity.this, rspObj.getErrMsg());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops late replies from reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// bd is released last, after the map view that draws it has been destroyed.
		bd.recycle();
	}

	public void back(View v) {
		// Closes the screen; the View parameter lets this method serve as a click handler.
		finish();
	}
}
