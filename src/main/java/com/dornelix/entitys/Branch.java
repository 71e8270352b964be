/*
 * A branch record for the list and map screens. Every field except distance has only a getter, so
 * distance is the one value the app itself changes after loading.
 */
package com.dornelix.entitys;

import java.util.Date;

/**
 * 网点 - xpos is the longitude and ypos the latitude (GCJ-02); distance is set by IndexActivity.
 */
public class Branch {
	Long id;
	String name;
	String address;
	Double xpos;
	Double ypos;
	int rented;
	int unrent;
	Date last;
	/**
	 * Boxed Long, so it stays null until setDistance is called.
	 */
	Long distance;

	public Long getId() {
		return id;
	}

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

	public int getRented() {
		return rented;
	}

	public int getUnrent() {
		return unrent;
	}

	public Date getLast() {
		return last;
	}

	public Long getDistance() {
		return distance;
	}

	public void setDistance(Long distance) {
		this.distance = distance;
	}
}
