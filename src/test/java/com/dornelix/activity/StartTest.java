/*
 * Starts the app through the welcome screen and checks each outcome. A fresh start loads init data
 * and opens login, and a stored login id opens the index. A stopped server toasts and retries
 * until it is back, and finishing the screen stops those retries. A lost network shows a hint
 * whose tap opens the wireless settings.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

	@Test
	public void startWithoutLoginStoresInitAndOpensLogin() {
		assertEquals(EvnetApplication.class, app.getClass());
		WelomeActivity welcome = Robolectric.buildActivity(WelomeActivity.class).setup().get();
		TextView text = welcome.findViewById(R.id.textLoading);
		waitFor("the welcome text", () -> "欢迎来到车纷享".equals(text.getText().toString()));

		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The session key is checked only for its length of 32.
		assertEquals(32, BaseActivity.getKey().length());
		assertEquals("杭州市", BaseActivity.getLocation());
		assertEquals(2, BaseActivity.getOutlets().size());
		assertEquals(3, BaseActivity.branchs.size());
		assertEquals("武林广场取车点", BaseActivity.scenes.get(0).getName());
	}

	@Test
	public void savedLoginOpensIndex() {
		app.getSharedPreferences("system", 0).edit().putLong(SystemConfig.LOGINID, 1).commit();
		Intent next = startApp();
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Long.valueOf(1), BaseActivity.loginid);
	}

	@Test
	public void serverDownToastsAndRetries() throws Exception {
		// destroy and waitFor end the server process before the screen starts, so its first init
		// request is sure to fail.
		server.destroy();
		server.waitFor();
		Robolectric.buildActivity(WelomeActivity.class).setup();
		waitForToast("无法连接到服务器");

		// No new screen is built: the retry from the first welcome screen opens login once the
		// server answers.
		startServer();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void leavingWhileTheServerIsDownStopsTheRetries() throws Exception {
		server.destroy();
		server.waitFor();
		WelomeActivity welcome = Robolectric.buildActivity(WelomeActivity.class).setup().get();
		waitForToast("无法连接到服务器");
		welcome.finish();

		startServer();
		Thread.sleep(4000); // past the next retry
		// Idling the main looper runs whatever the retry posted; no started activity means the
		// finished screen opened nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void offlineShowsHintAndTapOpensNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			// Each known network is set to disconnected, so isConnectingToInternet finds none.
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertFalse(EvnetApplication.isConnectingToInternet());

		WelomeActivity welcome = Robolectric.buildActivity(WelomeActivity.class).setup().get();
		TextView text = welcome.findViewById(R.id.textLoading);
		waitFor("the network hint", () -> text.getText().toString().startsWith("无法连接到网络"));
		// The tap is repeated inside the wait because the hint text shows before the screen acts
		// on a tap; peek leaves the intent for getNextStartedActivity below.
		waitFor("the offline flag", () -> {
			welcome.findViewById(R.id.welcomeImage).performClick();
			return shadowOf(app).peekNextStartedActivity() != null;
		});
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		welcome.finish();
	}
}
