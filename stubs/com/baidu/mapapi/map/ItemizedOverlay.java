package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (not the real SDK): a layer of markers; populate() takes them
 * from size() and createItem(i).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	Drawable defaultMarker;
	List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	protected final void populate() {
		List<Item> populated = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) {
			populated.add(createItem(i));
		}
		items = populated;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
