/*
 * Sets TimeView's times twice, lays it out and moves to page 1, then checks that the pager holds
 * only the pages its adapter currently lists, so pages of the first set did not stay behind.
 * layOut gives it a fixed 480 by 100 size so measure and layout run as on a screen.
 */
package com.dornelix.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeViewTest {

	private static void layOut(TimeView pager) {
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 100);
	}

	@Test
	public void aNewSetOfTimesReplacesThePagesShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TimeView pager = new TimeView(activity, null);
		activity.setContentView(pager);
		pager.setTime(new ArrayList<>());
		layOut(pager);
		pager.setTime(new ArrayList<>());
		layOut(pager);
		pager.setCurrentItem(1);
		layOut(pager);

		List<View> pages = pager.myPagerAdapter.getViews();
		// Two children, each one of the adapter's views, show the old pages were removed.
		assertEquals(2, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertEquals(true, pages.contains(pager.getChildAt(i)));
		}
	}
}
