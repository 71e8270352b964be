package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

/** BaseActivity.getJSON against the server's error codes. */
public class GetJsonTest extends AppTest {

	@Test
	public void errorCodesGiveDataEmptyMapOrThrow() throws Exception {
		final int[] serverError = { -1 };
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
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
}
