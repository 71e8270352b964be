/*
 * Tests two IndexActivity behaviours. When the server reports a newer version, it offers an
 * update, fetches the package, deletes it when its check fails and starts nothing. The back key
 * asks before exiting, and cancelling leaves the activity running and still listed in
 * BaseActivity.activitys.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.dornelix.config.SystemConfig;
import com.dornelix.service.VersionUpdateSerive;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class IndexUpdateExitTest extends AppTest {

	@Test
	public void newerVersionOffersUpdateAndRefusesForeignPackage() throws Exception {
		// A stored login id makes startApp go to IndexActivity rather than through login.
		app.getSharedPreferences("system", 0).edit().putLong(SystemConfig.LOGINID, 1).commit();
		Intent index = startApp();
		assertEquals("1.1", index.getStringExtra("UPDATE_VERSION"));
		File apk = new File(VersionUpdateSerive.GetApkDir() + "update.apk");
		// An empty file is created at the download path first, so the wait below proves the file
		// was deleted, not merely never written.
		new FileOutputStream(apk).close();

		IndexActivity activity = launch(index, IndexActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的程序1.1可升级，需要现在去升级吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the package to be fetched, checked and deleted", () -> !apk.exists());
		// After the failed check the stored UPDATE_VERSION is cleared and no installer or other
		// activity is started.
		assertNull(activity.getSharedPreferences("system", 0).getString("UPDATE_VERSION", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExitAndCancelKeepsTheApp() {
		IndexActivity activity = launch(signIn("demo", "demo123"), IndexActivity.class);
		ShadowAlertDialog.reset();
		// Back returns false and shows the confirmation dialog rather than finishing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		assertTrue(BaseActivity.activitys.contains(activity));
	}
}
