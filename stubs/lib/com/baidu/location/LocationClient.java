/*
 * Stand-in for the Baidu location SDK: the location client. There is no device to ask, so a fix is
 * made from system properties ("location.lat", "location.lng", "location.addr", "location.city",
 * "location.radius"; plain defaults below) and handed to the registered listeners on the main thread
 * after start(). With a scan span of 1000 ms or more it repeats until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = currentLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/** The context is not needed: there is no device service to bind. */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation currentLocation() {
		double lat = Double.parseDouble(System.getProperty("location.lat", "39.915"));
		double lng = Double.parseDouble(System.getProperty("location.lng", "116.404"));
		float radius = Float.parseFloat(System.getProperty("location.radius", "30"));
		String addr = null;
		String city = null;
		if (option.isNeedAddress) {
			addr = System.getProperty("location.addr", "北京市东城区东长安街");
			city = System.getProperty("location.city", "北京市");
		}
		int type = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		return new BDLocation(lat, lng, radius, type, addr, city);
	}
}
