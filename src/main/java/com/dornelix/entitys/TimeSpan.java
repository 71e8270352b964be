/*
 * One span of a car's time line, from start to end, with a status code. It is Serializable so that
 * it travels inside CarInfo.
 */
package com.dornelix.entitys;

import java.io.Serializable;
import java.util.Date;

/**
 * A span of a car's time line; status 1 is rented, 2 restricted.
 */
public class TimeSpan implements Serializable {
	Date start;
	Date end;
	Short status;

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	public Short getStatus() {
		return status;
	}
}
