package com.baidu.location;

/** Stand-in for the Baidu location SDK (not the real SDK): a distance notice, never sent here. */
public class BDNotifyListener {
	public void onNotify(BDLocation location, float distance) {
	}
}
