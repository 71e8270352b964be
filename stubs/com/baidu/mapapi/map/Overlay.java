package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK (not the real SDK): a layer of the map. */
public class Overlay {
}
