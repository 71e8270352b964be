/*
 * Serializable so that CarInfo, which holds an array of these, can travel in an Intent. It has no
 * setters.
 */
package com.dornelix.entitys;

import java.io.Serializable;

/**
 * 责任免除 - a liability waiver choice; value is sent with the order, text is shown.
 */
public class Avoid implements Serializable {
	Integer value;
	String text;

	public Integer getValue() {
		return value;
	}

	public String getText() {
		return text;
	}
}
