package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Stand-in for the Baidu map SDK (not the real SDK): one marker. */
public class OverlayItem {
	GeoPoint point;
	String title;
	String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	/**
	 * Kept but never drawn here.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
