/*
 * Calls BaseActivity.getJSON with uid values that make the test server answer normally, with error
 * 1 or with error 4. It checks that these give the data, an empty map after doServerError, or an
 * exception with a fixed message. The second test runs three threads, each making fifty
 * HttpDataService.getData calls for one of two users. It collects any answer that names the wrong
 * user or throws. getData returns the whole answer, and its data map holds the username.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dornelix.service.HttpDataService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** BaseActivity.getJSON against the server's error codes, and HttpDataService under requests at once. */
public class GetJsonTest extends AppTest {

	@Test
	public void errorCodesGiveDataEmptyMapOrThrow() throws Exception {
		final int[] serverError = { -1 };
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// recorder is built with new, outside the activity lifecycle, and only overrides
		// doServerError to record the code it receives.
		BaseActivity recorder = new BaseActivity() {
			@Override
			public void doServerError(int code, String tips, String param) {
				serverError[0] = code;
			}
		};
		Map params = new HashMap();
		params.put("uid", 1);
		assertEquals("demo", activity.getJSON("/app/v1/account{suffix}", params).get("username"));

		params.put("uid", 99); // unknown user: error 1
		assertTrue(recorder.getJSON("/app/v1/account{suffix}", params).isEmpty());
		assertEquals(1, serverError[0]);

		params.put("uid", "x"); // malformed request: error 4
		try {
			activity.getJSON("/app/v1/account{suffix}", params);
			fail("error 4 must throw");
		} catch (Exception e) {
			assertEquals("系统错误，请稍候再试", e.getMessage());
		}
	}

	@Test
	public void requestsAtOnceEachGetTheirOwnAnswer() throws Exception {
		// A synchronized list, because all threads add to it.
		List<String> wrong = Collections.synchronizedList(new ArrayList<>());
		Thread[] threads = new Thread[3];
		for (int t = 0; t < threads.length; t++) {
			// Threads 0 and 2 ask for uid 1 and expect demo; thread 1 asks for uid 2 and expects
			// alice. An answer meant for another request therefore shows up as the wrong name.
			String[] user = t % 2 == 0 ? new String[] { "1", "demo" } : new String[] { "2", "alice" };
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 50; i++) {
					Map params = new HashMap();
					params.put("uid", user[0]);
					try {
						Object name = ((Map) HttpDataService.getData("/app/v1/account{suffix}", params).get("data")).get("username");
						if (!user[1].equals(name)) {
							wrong.add(String.valueOf(name));
						}
					} catch (Exception e) {
						wrong.add(e.toString());
					}
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		// Comparing with an empty list makes a failure print every wrong name or exception
		// collected.
		assertEquals(Collections.emptyList(), wrong);
	}
}
