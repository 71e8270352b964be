package com.baidu.platform.comapi.basestruct;

/** Stand-in for the Baidu map SDK (not the real SDK): a point in microdegrees. */
public class GeoPoint {
	int latitudeE6;
	int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
