package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (not the real SDK). init is the SDK's key check, a licence check:
 * this stand-in always refuses, reporting permission error 300.
 */
public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		listener.onGetPermissionState(300);
		return false;
	}

	public void stop() {
	}

	public void destroy() {
	}
}
