package com.baidu.location;

/** Stand-in for the Baidu location SDK (not the real SDK): one position fix. */
public class BDLocation {
	double latitude;
	double longitude;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Fixed 0, unlike the SDK's accuracy radius.
	 */
	public float getRadius() {
		return 0;
	}

	public float getDerect() {
		return 0;
	}
}
