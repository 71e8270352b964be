/*
 * A car with its prices, its time line of spans and the waiver choices offered for it. It is
 * read-only through getters, and it and its element types are Serializable, so the whole object
 * fits in an Intent extra.
 */
package com.dornelix.entitys;

import java.io.Serializable;

/**
 * 车辆信息 - travels to ReserveActivity in an Intent.
 */
public class CarInfo implements Serializable {
	Long id;
	String number;
	String model;
	String image;
	Integer dayPrice;
	Integer hourPrice;
	TimeSpan[] times;
	Avoid[] avoids;

	public Long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getModel() {
		return model;
	}

	public String getImage() {
		return image;
	}

	public Integer getDayPrice() {
		return dayPrice;
	}

	public Integer getHourPrice() {
		return hourPrice;
	}

	public TimeSpan[] getTimes() {
		return times;
	}

	public Avoid[] getAvoids() {
		return avoids;
	}
}
