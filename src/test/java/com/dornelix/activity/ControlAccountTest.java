/*
 * Tests ControlActivity and AccountActivity against the test server after signing in. The order in
 * progress is found in OrderActivity's list and opened. Each control button must toast its command
 * for the car, and a reorder picks an end one hour past the order's finish. After the car is
 * returned, further commands are refused. The account test compares each field's text with the
 * server's figures.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dornelix.entitys.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class ControlAccountTest extends AppTest {

	@Test
	public void controlButtonsSendTheirCommandsAndReorder() {
		signIn("demo", "demo123");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor("the orders", () -> orders.orderAdapter.getCount() == 3);
		Order running = null;
		for (int i = 0; i < orders.orderAdapter.getCount(); i++) {
			Order order = (Order) orders.orderAdapter.getItem(i);
			// The order with orderStatus 1 is the one in progress. If there are several, the last
			// in the list is used.
			if (order.orderStatus == 1) {
				running = order;
			}
		}
		// onClicker's listener is called directly with a null view, so it must not use its view
		// argument.
		running.onClicker().onClick(null);
		ControlActivity control = launch(shadowOfApp().getNextStartedActivity(), ControlActivity.class);
		assertEquals("订单" + running.id + "  车辆浙A10001", ((TextView) control.findViewById(R.id.textView1)).getText().toString());

		control.findViewById(R.id.lock).performClick();
		waitForToast("浙A10001关门指令已发送");
		control.findViewById(R.id.key).performClick();
		waitForToast("浙A10001开门指令已发送");
		control.findViewById(R.id.sound).performClick();
		waitForToast("浙A10001鸣笛指令已发送");

		control.findViewById(R.id.reorder).performClick();
		// The new end is the current finish plus one hour. pick sets it in the dialog and confirms
		// it.
		Calendar end = Calendar.getInstance();
		end.setTime(running.finish);
		end.add(Calendar.HOUR_OF_DAY, 1);
		// The reset makes the wait below see only the alert that answers this reorder.
		ShadowAlertDialog.reset();
		pick(ShadowDialog.getLatestDialog(), end);
		waitFor("the reorder answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("续订成功"));

		control.findViewById(R.id.ret).performClick();
		waitForToast("浙A10001还车指令已发送");
		control.findViewById(R.id.lock).performClick(); // a returned order takes no more commands
		waitForToast("只有已预订或正在执行的订单才能操作");
	}

	@Test
	public void accountShowsTheServersFigures() {
		signIn("demo", "demo123");
		AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
		TextView cash = account.findViewById(R.id.cash);
		// The figures come from a background request, so the test waits for the cash text before
		// reading any field.
		waitFor("the account", () -> cash.getText().length() > 0);
		String[] expected = { "审核通过", "500.0元", "2000.0元", "120分", "3小时", "EV0001", "个人用户" };
		int[] ids = { R.id.status, R.id.cash, R.id.margin, R.id.share, R.id.freeHour, R.id.evcard, R.id.userType };
		// ids and expected are paired by index.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) account.findViewById(ids[i])).getText().toString());
		}
	}
}
