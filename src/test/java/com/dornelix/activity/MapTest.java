/*
 * Checks the outlets map after a sign-in: its two overlays, the branch popup, the screens that
 * markers and the title button open, and centring on one branch when an id is passed. The first
 * test feeds a device position through the location.latitude and location.longitude system
 * properties, which the location client reads when it starts. clearFix removes both after every
 * test so a later test gets no position.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.junit.After;
import org.junit.Test;

public class MapTest extends AppTest {

	@After
	public void clearFix() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	@Test
	public void markersPopupAndSceneOpenTheirScreens() {
		signIn("demo", "demo123");
		System.setProperty("location.latitude", "30.2801");
		System.setProperty("location.longitude", "120.1650");
		OutletsActivity map = launch(new Intent(app, OutletsActivity.class), OutletsActivity.class);
		assertTrue(map.mMapView.getOverlays().get(0) instanceof MyLocationOverlay);
		assertEquals(30.2801, map.locationData.latitude, 1e-9);
		// Overlay 0 is the own-position layer and overlay 1 the markers, which list every branch
		// first and then every scene, so a marker index below branchs.size() is a branch and the
		// rest are scenes.
		OutletsActivity.CustomItemizedOverlay markers = (OutletsActivity.CustomItemizedOverlay) map.mMapView.getOverlays().get(1);
		assertEquals(BaseActivity.branchs.size() + BaseActivity.scenes.size(), markers.size());

		markers.onTap(1);
		PopupWindow popup = shadowOfApp().getLatestPopupWindow();
		assertNotNull(popup);
		assertEquals(BaseActivity.branchs.get(1).getName(), ((TextView) popup.getContentView().findViewById(R.id.name)).getText().toString());
		assertEquals(BaseActivity.branchs.get(1).getAddress(), ((TextView) popup.getContentView().findViewById(R.id.address)).getText().toString());
		popup.getContentView().performClick();
		Intent cars = shadowOfApp().getNextStartedActivity();
		assertEquals(CarsActivity.class.getName(), cars.getComponent().getClassName());
		assertEquals(BaseActivity.branchs.get(1).getId().longValue(), cars.getLongExtra("id", -1));

		// With three branches, marker 3 is the first scene, so the preview gets index 0.
		markers.onTap(BaseActivity.branchs.size());
		Intent preview = shadowOfApp().getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(0, preview.getIntExtra("index", -1));

		titleButton(map, 2).performClick();
		assertEquals(IndexActivity.class.getName(), shadowOfApp().getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openedForABranchCentresOnItAtZoom18() {
		signIn("demo", "demo123");
		// No position properties are set here, so only the id decides the centre.
		OutletsActivity map = launch(new Intent(app, OutletsActivity.class).putExtra("id", 21L), OutletsActivity.class);
		MapController controller = map.mMapView.getController();
		// The given point is in GCJ coordinates, in millionths of a degree, and the screen is
		// expected to centre on its Baidu conversion, so the raw numbers would not match.
		GeoPoint expected = CoordinateConvert.fromGcjToBaidu(new GeoPoint(30275400, 120170600));
		assertEquals(expected.getLatitudeE6(), controller.getCenter().getLatitudeE6());
		assertEquals(expected.getLongitudeE6(), controller.getCenter().getLongitudeE6());
		assertEquals(18, controller.getZoom());
	}
}
