/*
 * Makes list-row backgrounds that change colour while pressed.
 */
package com.dornelix.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableHelper {
	/**
	 * A new background for a list row on each call: darker while pressed, white otherwise.
	 */
	public static StateListDrawable getStateListDrawable() {
		// Each call returns a new drawable because a StateListDrawable keeps its own current
		// state, and one instance shared by several rows would share that state.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor("#d0dbe6")));
		// The empty state set matches every state, and StateListDrawable uses the first entry that
		// matches, so this entry must come after the pressed one.
		drawable.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		return drawable;
	}
}
