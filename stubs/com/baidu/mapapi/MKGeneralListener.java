package com.baidu.mapapi;

/** Stand-in for the Baidu map SDK (not the real SDK): the manager's state listener. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
