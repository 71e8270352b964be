/*
 * Checks IndexActivity's branch list against the test server's three branches: the area spinner,
 * the first order shown, a row's address, distance and car icons, the row and title-bar buttons
 * that start CarsActivity or OutletsActivity, the time order and area filtering. names asks the
 * adapter for a fresh view of each row, so it reflects the adapter's current order.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dornelix.app.EvnetApplication;

import org.junit.Test;

public class BranchListTest extends AppTest {

	private String names(IndexActivity index) {
		ListAdapter adapter = index.listview.getAdapter();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(((TextView) adapter.getView(i, null, index.listview).findViewById(R.id.name)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void rowsFollowAreaAndSortAndOpenCarsOrMap() {
		IndexActivity index = launch(signIn("demo", "demo123"), IndexActivity.class);
		assertEquals(3, index.areanames.getCount());
		assertEquals("全部地区", index.areanames.getItemAtPosition(0));
		waitFor("the branch rows", () -> index.listview.getAdapter().getCount() == 3);
		assertEquals("武林广场网点 黄龙网点 文三路网点", names(index));

		View row = index.listview.getAdapter().getView(1, null, index.listview);
		assertEquals("杭州市西湖区黄龙路1号", ((TextView) row.findViewById(R.id.address)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.distance)).getText().toString().matches("\\d+(米|公里)"));
		// rented 1 and free 2: one icon a car
		assertEquals(3, ((LinearLayout) row.findViewById(R.id.cars)).getChildCount());

		row.findViewById(R.id.clicker).performClick();
		// Each getNextStartedActivity call takes its intent off the queue, so the next call sees
		// only the map button's intent.
		Intent cars = shadowOfApp().getNextStartedActivity();
		assertEquals(CarsActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals(11L, cars.getLongExtra("id", -1));
		assertEquals("黄龙网点", cars.getStringExtra("name"));
		row.findViewById(R.id.position).performClick();
		Intent map = shadowOfApp().getNextStartedActivity();
		assertEquals(OutletsActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(11L, map.getLongExtra("id", -1));
		titleButton(index, 2).performClick();
		assertEquals(OutletsActivity.class.getName(), shadowOfApp().getNextStartedActivity().getComponent().getClassName());

		GeoPoint here = EvnetApplication.myGeoPoint;
		// One degree of latitude is 1000000 in E6 units. The location is moved before re-sorting
		// and restored right after, so the distance read afterwards is the one stored in the
		// branch during that re-sort.
		EvnetApplication.myGeoPoint = new GeoPoint(here.getLatitudeE6() + 1000000, here.getLongitudeE6()); // a fix 111 km north
		index.orders.setSelection(1); // most recent order first
		waitFor("the time order", () -> names(index).equals("黄龙网点 武林广场网点 文三路网点"));
		EvnetApplication.myGeoPoint = here;
		assertEquals("111公里", ((TextView) index.listview.getAdapter().getView(0, null, index.listview).findViewById(R.id.distance)).getText().toString());
		index.areanames.setSelection(1);
		// For one area, the row count must equal the number of that area's outlets in
		// BaseActivity.getOutlets(), keyed by the spinner's selected text.
		waitFor("one area", () -> index.listview.getAdapter().getCount() == BaseActivity.getOutlets().get(index.areanames.getSelectedItem()).size());
	}
}
