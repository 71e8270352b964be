package com.baidu.mapapi.map;

import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK (not the real SDK): keeps the map's centre and zoom. */
public class MapController {
	GeoPoint center;
	int zoom;

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public GeoPoint getCenter() {
		return center;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public int getZoom() {
		return zoom;
	}

	/** Moves at once; the message, if any, is sent when the move is done. */
	public void animateTo(GeoPoint point, Message message) {
		center = point;
		if (message != null) {
			message.sendToTarget();
		}
	}

	/**
	 * Ignores its argument; the SDK's map turns clicks on or off.
	 */
	public void enableClick(boolean on) {
	}
}
