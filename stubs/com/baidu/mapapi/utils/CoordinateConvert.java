package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK (not the real SDK). Computes for real with the public GCJ-02 to
 * BD-09 formula.
 */
public class CoordinateConvert {
	static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint gcj) {
		double x = gcj.getLongitudeE6() / 1e6, y = gcj.getLatitudeE6() / 1e6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double lon = z * Math.cos(theta) + 0.0065, lat = z * Math.sin(theta) + 0.006;
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
