/*
 * Tests CarsActivity against the test server: a branch's rows, opening booking with a car, the
 * view shown for an empty branch, loading a car image from a URL, and each row's time strip. tap
 * converts a time into an x coordinate on the strip and sends a touch followed by a click, so the
 * toast, if there is one, names the span under that point.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.entitys.CarInfo;
import com.dornelix.entitys.TimeSpan;
import com.dornelix.helper.AppHelper;
import com.dornelix.widgets.TimeFrameView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class CarsTest extends AppTest {

	private CarsActivity open(long branch, String name) {
		signIn("demo", "demo123");
		return launch(new Intent(app, CarsActivity.class).putExtra("id", branch).putExtra("name", name), CarsActivity.class);
	}

	@Test
	public void carsOfABranchShowAndOpenBooking() {
		CarsActivity cars = open(11, "黄龙网点");
		waitFor("the cars", () -> cars.carAdapter.getCount() == 3);
		View row = cars.carAdapter.getView(0, null, cars.listview);
		assertEquals("浙A10001", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals("200元/天 30元/小时", ((TextView) row.findViewById(R.id.price)).getText().toString());
		assertEquals("电动轿车E1", ((TextView) row.findViewById(R.id.title)).getText().toString());
		ImageView image = row.findViewById(R.id.image);
		// The image loads in the background, so the test waits until a drawable is set.
		waitFor("the car image", () -> image.getDrawable() != null);

		row.findViewById(R.id.clicker).performClick();
		Intent reserve = shadowOfApp().getNextStartedActivity();
		assertEquals(ReserveActivity.class.getName(), reserve.getComponent().getClassName());
		assertEquals("浙A10001", ((CarInfo) reserve.getSerializableExtra("carInfo")).getNumber());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy host makes a bitmap of any bytes
	public void anImageUrlThatServesNoImageGivesNoBitmap() {
		assertNull(AppHelper.getBitmapFromUrl(serverUrl + "/app/v1/about.ashx")); // a help page
	}

	@Test
	public void emptyBranchShowsNoData() {
		CarsActivity cars = open(12, "文三路网点");
		// nodata is checked for null before its parent is read. The test then requires that it
		// sits in middleFrame.
		waitFor("the no-data view", () -> cars.nodata != null && cars.nodata.getParent() == cars.middleFrame);
		assertEquals(0, cars.carAdapter.getCount());
	}

	/** Taps the time strip at the middle of the span, or at a point outside every span. */
	private void tap(TimeFrameView strip, long at) {
		Calendar c = Calendar.getInstance();
		// The strip's origin is taken as 06:00 today.
		c.set(Calendar.HOUR_OF_DAY, 6);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// The strip is 48 hours across widthPixels / 12 * 24 pixels. For example, a 480-pixel
		// screen gives 960 pixels, or 20 per hour, so a point 10 hours after 06:00 has x 200.
		int width = app.getResources().getDisplayMetrics().widthPixels / 12 * 24;
		float x = (float) ((at - c.getTimeInMillis()) / (48.0 * 3600 * 1000) * width);
		// The down event through onInterceptTouchEvent sets the point, and the click on child 0
		// then acts on that point.
		strip.onInterceptTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 5, 0));
		strip.getChildAt(0).performClick();
		// Runs the posted work so that any toast is shown before the caller checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void spansOutsideTheStripLeaveTheRowAndBookingWhole() {
		CarsActivity cars = open(11, "黄龙网点");
		waitFor("the cars", () -> cars.carAdapter.getCount() == 3);
		// car 103 is restricted 01:00-03:00 every day: today's lies before the strip, the fourth day's after it
		View row = cars.carAdapter.getView(2, null, cars.listview);
		// Clicking the row must still open booking for car 103.
		row.findViewById(R.id.clicker).performClick();
		ReserveActivity reserve = launch(shadowOfApp().getNextStartedActivity(), ReserveActivity.class);
		assertEquals("浙A10003", reserve.carInfo.getNumber());
	}

	@Test
	public void tapOnTheTimeStripToastsTheSpanUnderIt() {
		// car 201's booking, 10 to 14 hours after the stand-in starts, lies on the strip at any hour
		CarsActivity cars = open(21, "武林广场网点");
		waitFor("the cars", () -> cars.carAdapter.getCount() == 1);
		View row = cars.carAdapter.getView(0, null, cars.listview);
		TimeFrameView strip = row.findViewById(R.id.timeframe);
		row.findViewById(R.id.clicker).performClick();
		// The spans come from the CarInfo in the Intent that the click starts, which is the car
		// shown in this row.
		TimeSpan[] spans = ((CarInfo) shadowOfApp().getNextStartedActivity().getSerializableExtra("carInfo")).getTimes();
		TimeSpan rented = null;
		for (TimeSpan span : spans) {
			// Status 1 marks a rented span. If there are several, the last one found is used.
			if (span.getStatus() == 1) {
				rented = span;
			}
		}
		assertNotNull(rented);
		// Starts one hour past the rented end. Each span containing the point, visited in array
		// order, pushes it to one hour past that span's end.
		long free = rented.getEnd().getTime() + 3600 * 1000L;
		for (TimeSpan span : spans) {
			if (span.getStart().getTime() <= free && free <= span.getEnd().getTime()) {
				free = span.getEnd().getTime() + 3600 * 1000L;
			}
		}
		ShadowToast.reset();
		tap(strip, free);
		// A tap on free time must show no toast. The reset just before it cleared toasts from
		// earlier steps.
		assertNull(ShadowToast.getTextOfLatestToast());
		tap(strip, (rented.getStart().getTime() + rented.getEnd().getTime()) / 2);
		waitForToast(AppHelper.date(rented.getStart(), "MM-dd HH:mm") + "至" + AppHelper.date(rented.getEnd(), "MM-dd HH:mm") + "已租");
	}
}
