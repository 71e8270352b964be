/*
 * Opens the scene preview, which loads a scene's zipped images and shows one at a time as the last
 * child of vistaFrame, and steps through them with the forward and backward buttons. A second test
 * adds a scene whose zip the server does not have and expects the failure toast.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dornelix.entitys.Scene;
import com.dornelix.helper.AppHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class PreviewTest extends AppTest {

	private int shownColour(PreviewActivity preview) {
		View shown = preview.vistaFrame.getChildAt(preview.vistaFrame.getChildCount() - 1);
		// The top-left pixel's colour, masked to drop alpha, tells the images apart.
		return ((BitmapDrawable) ((ImageView) shown).getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff;
	}

	@Test
	public void sceneImagesShowInOrderAndStopAtEitherEnd() {
		signIn("demo", "demo123");
		PreviewActivity preview = launch(new Intent(app, PreviewActivity.class).putExtra("index", 0), PreviewActivity.class);
		waitFor("the first image", () -> preview.bodyFrame.getVisibility() == View.VISIBLE);
		assertEquals(0x3b7a5b, shownColour(preview));
		assertEquals(1, shadowOf(preview.vistaFrame.getChildAt(0)).getAnimations().size());

		// At the first image, backward only toasts and changes nothing.
		preview.backward.performClick();
		waitForToast("后面没有了");
		preview.forward.performClick();
		assertEquals(0x7a5b3b, shownColour(preview));
		assertEquals(2, shadowOf(preview.vistaFrame.getChildAt(0)).getAnimations().size()); // it slides out
		preview.forward.performClick();
		assertEquals(0x5b3b7a, shownColour(preview));
		// After two steps forward the frame still holds only two children, so stepping does not
		// pile up views.
		assertEquals(2, preview.vistaFrame.getChildCount());
		// Clearing the toasts makes the wait below need a new toast rather than match an earlier
		// one.
		ShadowToast.reset();
		preview.forward.performClick();
		waitForToast("前面没有了");
		assertEquals(0x5b3b7a, shownColour(preview));
		preview.backward.performClick();
		assertEquals(0x7a5b3b, shownColour(preview));
	}

	@Test
	public void unreadableZipToastsThatNoImageCanLoad() {
		Map scene = new HashMap();
		scene.put("name", "无图");
		scene.put("address", serverUrl + "/scenes/missing.zip");
		BaseActivity.scenes.add(AppHelper.convertMapToObject(scene, Scene.class));
		launch(new Intent(app, PreviewActivity.class).putExtra("index", 0), PreviewActivity.class);
		waitForToast("对不起，无法加载街景导航图片");
	}
}
