/*
 * A named point with coordinates and an address string. It has no setters and, unlike CarInfo, is
 * not Serializable.
 */
package com.dornelix.entitys;

/**
 * 街景场景 - address is the URL of a zip of its images.
 */
public class Scene {
	String name;
	String address;
	Double xpos;
	Double ypos;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public Double getXpos() {
		return xpos;
	}

	public Double getYpos() {
		return ypos;
	}
}
