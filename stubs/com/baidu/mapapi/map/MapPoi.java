package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not the real SDK): a point of interest on the map. */
public class MapPoi {
	public String strText;
}
