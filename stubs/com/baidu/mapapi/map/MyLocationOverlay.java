package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not the real SDK): the layer that marks the user's position. */
public class MyLocationOverlay extends Overlay {
	LocationData data;
	boolean compass;

	/**
	 * The map view is ignored here.
	 */
	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compass = true;
	}
}
