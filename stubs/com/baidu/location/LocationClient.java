package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK (not the real SDK), a device stand-in: start() hands each
 * registered listener one fix read from the system properties location.latitude and
 * location.longitude, and nothing when they are not set. As from a device, the fix arrives later,
 * on the main thread.
 */
public class LocationClient {
	List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String latitude = System.getProperty("location.latitude");
		String longitude = System.getProperty("location.longitude");
		if (latitude == null || longitude == null) {
			return;
		}
		final BDLocation fix = new BDLocation(Double.parseDouble(latitude), Double.parseDouble(longitude));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// A copy, since a listener may unregister itself while it is called.
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(fix);
				}
			}
		});
	}

	/**
	 * Empty here, while the real client stops locating; a fix already posted by start still
	 * arrives.
	 */
	public void stop() {
	}
}
