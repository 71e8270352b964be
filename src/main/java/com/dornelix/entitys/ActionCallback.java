/*
 * Pairs a Callback with the label and background of the button that runs it. Both values are fixed
 * by the constructor and only read back.
 */
package com.dornelix.entitys;

import android.graphics.drawable.Drawable;

/**
 * A Callback carrying the text and background of the button that runs it.
 */
public abstract class ActionCallback extends Callback {
	String value;
	Drawable background;

	public ActionCallback(String value, Drawable background) {
		this.value = value;
		this.background = background;
	}

	public String getValue() {
		return value;
	}

	public Drawable getBackground() {
		return background;
	}
}
