/*
 * Drives the login screen through its username and password views and submit button, checking what
 * a sign-in stores in the "system" preferences and which screen opens next; submit fills both
 * fields before the click and returns the same activity, so one screen serves several attempts in
 * a row.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.dornelix.config.SystemConfig;

import org.junit.Test;

public class LoginTest extends AppTest {

	private LoginActivity submit(LoginActivity login, String username, String password) {
		((TextView) login.findViewById(R.id.username)).setText(username);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submit).performClick();
		return login;
	}

	@Test
	public void rightPasswordSavesLoginOpensIndexAndIsPrefilledNextStart() {
		LoginActivity login = launch(startApp(), LoginActivity.class);
		submit(login, "demo", "demo123");
		assertEquals(IndexActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("system", 0);
		assertEquals("demo", prefs.getString(SystemConfig.USERNAME, null));
		assertEquals(1L, prefs.getLong(SystemConfig.LOGINID, -1));
		// init and login both hand out the outlets: each branch stands once in "全部地区"
		assertEquals(3, BaseActivity.branchs.size());

		// Removing only the login id keeps the stored username, so the next start lands on login
		// again and the username view is filled from what the first sign-in saved.
		prefs.edit().remove(SystemConfig.LOGINID).commit();
		LoginActivity again = launch(startApp(), LoginActivity.class);
		assertEquals("demo", ((TextView) again.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void emptyFieldsAndWrongPasswordToast() {
		LoginActivity login = launch(startApp(), LoginActivity.class);
		submit(login, " ", "x");
		waitForToast("请输入用户名");
		submit(login, "demo", "");
		waitForToast("请输入密码");
		submit(login, "demo", "wrong");
		waitForToast("用户名或密码错误");
		// -1 is only getLong's default, so this passes only when none of the three rejected
		// submits stored a login id.
		assertEquals(-1, app.getSharedPreferences("system", 0).getLong(SystemConfig.LOGINID, -1));
	}
}
