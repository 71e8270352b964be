/*
 * Base class for the app's Robolectric tests. Before each test it starts the test server in
 * stubs/server.py on a free local port, points SystemConfig.serverUrl at it and resets
 * BaseActivity's static state; after each test it kills the server. Its helpers drive the app as a
 * user would: waitFor pumps the main looper while background requests finish, startApp and signIn
 * walk from the launcher through login, and launch turns a started Intent into a live activity.
 * The dialog helpers reach DateTimeDialog fields by child position, so they depend on that
 * dialog's view layout.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornelix.config.SystemConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against its own stubs/server.py on a free port, with the app's shared state
 * cleared, on a device that has a SIM serial as a phone has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Process server;
	protected String serverUrl;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		int port;
		// Binding port 0 makes the OS pick a free port. The socket closes at the end of this
		// block, so the server can bind the same port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(port))
				.redirectErrorStream(true).start();
		// Blocks until the server prints its first line. stderr is merged into this output, so a
		// Python error appears in the failure message.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		if (line == null || !line.startsWith("listening")) {
			fail("stubs/server.py did not start: " + line);
		}
		serverUrl = "http://127.0.0.1:" + port;
		// Code that builds URLs from SystemConfig.serverUrl at call time then reaches this test's
		// server.
		SystemConfig.serverUrl = serverUrl;

		// These BaseActivity fields are static and outlive a test in the same JVM, so each test is
		// reset to empty data with no login id or key.
		BaseActivity.outlets = new HashMap<>();
		BaseActivity.branchs = new ArrayList<>();
		BaseActivity.scenes = new ArrayList<>();
		BaseActivity.loginid = null;
		BaseActivity.key = null;
		BaseActivity.activitys.clear();
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber("89860000000000000001");
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling runs the work posted to the main thread, such as result callbacks. The sleep
			// between checks gives background threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the app starts, waited for. */
	public Intent nextStarted() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the Intent it polled. getNextStartedActivity
		// takes the intent it returns off the queue, so successive calls hand back the started
		// intents in order.
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity that the intent names, as Android would. */
	public static <T extends Activity> T launch(Intent intent, Class<T> type) {
		assertNotNull(intent);
		// setup runs the activity through create, start, resume and becoming visible. The extra
		// idle then lets work posted by those callbacks run before the test touches the activity.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the app from its launcher activity and waits for the screen it opens after init. */
	public Intent startApp() {
		Robolectric.buildActivity(WelomeActivity.class).setup();
		return nextStarted();
	}

	/** Starts the app, logs in on LoginActivity and returns the IndexActivity intent it opens. */
	public Intent signIn(String username, String password) {
		LoginActivity login = launch(startApp(), LoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText(username);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submit).performClick();
		return nextStarted();
	}

	private static ViewGroup body(Dialog dialog) {
		// The first child of the dialog's content frame is the dialog's own root view.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The text of a DateTimeDialog's month (0), day (1), hour (2) or minute (3) field. */
	public static TextView field(Dialog dialog, int index) {
		// Child 0 of the body is the row of fields; each field is a group whose child 1 is its
		// text. For example, index 2 returns the hour text.
		return (TextView) ((ViewGroup) ((ViewGroup) body(dialog).getChildAt(0)).getChildAt(index)).getChildAt(1);
	}

	/** Sets a DateTimeDialog's month, day, hour and minute fields as its buttons would, then presses 确定. */
	public static void pick(Dialog dialog, Calendar when) {
		// Calendar months count from 0, hence the +1: MONTH 0 is shown as 01月.
		int[] values = { when.get(Calendar.MONTH) + 1, when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE) };
		String[] units = { "月", "日", "时", "分" };
		for (int i = 0; i < 4; i++) {
			// %02d keeps the two-digit form the dialog shows, e.g. hour 9 becomes 09时. After the
			// loop, the first child of the body's second child, the 确定 button, is clicked.
			field(dialog, i).setText(String.format("%02d%s", values[i], units[i]));
		}
		((ViewGroup) body(dialog).getChildAt(1)).getChildAt(0).performClick();
	}

	/** Tomorrow plus the given days at the given hour, on the minute. */
	public static Calendar dayAhead(int days, int hour) {
		Calendar c = Calendar.getInstance();
		// Adding 1 + days to the day of month lets Calendar roll over month ends. For example,
		// dayAhead(0, 10) is tomorrow at 10:00.
		c.add(Calendar.DAY_OF_MONTH, 1 + days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	/** The title bar's left (0) or right (2) button. */
	public static View titleButton(BaseActivity activity, int index) {
		return ((ViewGroup) activity.getTitleBar()).getChildAt(index);
	}

	public ShadowApplication shadowOfApp() {
		return shadowOf(app);
	}
}
