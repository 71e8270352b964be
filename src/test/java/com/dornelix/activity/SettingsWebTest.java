/*
 * Covers the settings screen and the shared web page activity. The settings test checks the
 * version, the title bar text and the page each help row opens. It also checks that logging out
 * clears the stored login id, so a new start goes to login. The web test loads a page, follows a
 * link in the same WebView, closes the page, and draws views from WebViewFactory until the closed
 * page's view comes back.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dornelix.config.SystemConfig;
import com.dornelix.webview.DefaultWebViewActivity;
import com.dornelix.webview.DefineWebViewClient;
import com.dornelix.webview.WebViewFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsWebTest extends AppTest {

	@Test
	public void settingsShowVersionOpenHelpPagesAndLogOut() {
		signIn("demo", "demo123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		// A SpannableString rather than a String checks that a styled title still reaches the
		// title bar's text view, child 1, once the main looper has run.
		settings.setTitle(new SpannableString("系统设置")); // a styled title, as from a resource
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("系统设置", ((TextView) ((ViewGroup) settings.getTitleBar()).getChildAt(1)).getText().toString());
		String[] pages = { "about", "problem", "clause", "helper" };
		int[] rows = { R.id.about, R.id.problem, R.id.clause, R.id.helper };
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			Intent page = shadowOfApp().getNextStartedActivity();
			assertEquals(DefaultWebViewActivity.class.getName(), page.getComponent().getClassName());
			// The about row, for instance, must pass serverUrl + "/app/v1/about.ashx" in the URL
			// extra.
			assertEquals(serverUrl + "/app/v1/" + pages[i] + ".ashx", page.getStringExtra(SystemConfig.WEBVIEW_REQUEST_URL_FLAG));
		}

		settings.findViewById(R.id.button).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOfApp().getNextStartedActivity().getComponent().getClassName());
		assertEquals(-1, app.getSharedPreferences("system", 0).getLong(SystemConfig.LOGINID, -1));
		assertEquals(LoginActivity.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void webPageLoadsFollowsLinksClosesAndPoolsItsView() {
		String about = serverUrl + "/app/v1/about.ashx";
		ActivityController<DefaultWebViewActivity> controller = Robolectric.buildActivity(DefaultWebViewActivity.class,
				new Intent().putExtra(SystemConfig.WEBVIEW_REQUEST_URL_FLAG, about)).setup();
		DefaultWebViewActivity page = controller.get();
		waitFor("the page", () -> page.bodyFrame.getChildAt(0) instanceof WebView);
		WebView view = (WebView) page.bodyFrame.getChildAt(0);
		waitFor("the load", () -> about.equals(shadowOf(view).getLastLoadedUrl()));

		String problem = serverUrl + "/app/v1/problem.ashx";
		// true means the client handles the link itself, loading it in the same view, which
		// assertSame checks below.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, problem));
		waitFor("the link", () -> problem.equals(shadowOf(view).getLastLoadedUrl()));
		assertSame(view, page.bodyFrame.getChildAt(0));

		titleButton(page, 0).performClick();
		assertTrue(page.isFinishing());
		controller.pause().stop().destroy();
		// The view must be off the screen before it is looked for in the pool.
		waitFor("the view to leave the screen", () -> view.getParent() == null);
		WebView next = null; // the pool hands out the views it holds oldest first
		// The cap of 50 draws ends the loop if the view never returns, and assertSame then fails.
		for (int i = 0; i < 50 && next != view; i++) {
			next = WebViewFactory.get();
		}
		assertSame(view, next);
		assertFalse(shadowOf(view).getWebViewClient() instanceof DefineWebViewClient); // it holds the closed page
		assertNull(shadowOf(view).getWebChromeClient());
	}
}
