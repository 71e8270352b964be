package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not the real SDK): a popup over the map. */
public class PopupOverlay {
	/**
	 * Hides nothing here.
	 */
	public void hidePop() {
	}
}
