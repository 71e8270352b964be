/*
 * Exercises the order list against the test server: what each row shows, which row buttons act or
 * refuse, reordering from an order's finish, and paging with the load-more button. orders() signs
 * in, builds the activity and waits for the first page, since the list fills off the main thread.
 * row() rebuilds each row through the adapter to find an order by car number. The later tests add
 * waits and layout passes because the adapter's rows change only after the main thread handles the
 * loader's message.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornelix.entitys.Order;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.HttpDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OrdersTest extends AppTest {

	private OrderActivity orders() {
		signIn("demo", "demo123");
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		waitFor("the first page", () -> orders.orderAdapter.getCount() > 0);
		return orders;
	}

	/** The row of the order with the given car number. */
	private View row(OrderActivity orders, String carNumber) {
		for (int i = 0; i < orders.orderAdapter.getCount(); i++) {
			// A null convert view makes the adapter inflate a fresh row each time; the row is
			// outside the list, yet its buttons keep the click handlers the tests below press.
			View row = orders.orderAdapter.getView(i, null, orders.listview);
			if (text(row, R.id.carNumber).equals(carNumber)) {
				return row;
			}
		}
		throw new AssertionError("no order of " + carNumber);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowTheOrderAndItsButtonsFollowTheRules() {
		OrderActivity orders = orders();
		// The signed-in user starts with three orders: 浙A10001 running, 浙A20001 starting later and
		// 浙A10002 cancelled.
		assertEquals(3, orders.orderAdapter.getCount());
		View running = row(orders, "浙A10001");
		assertEquals("电动轿车E1", text(running, R.id.modelName));
		assertEquals("150.0元", text(running, R.id.orderPrice));
		assertEquals("黄龙网点", text(running, R.id.branchId));
		assertEquals("正在执行", text(running, R.id.orderStatus));
		// The start is matched only as a whole-hour time in the shown format and the code only as
		// six digits, so neither value is pinned.
		assertTrue(text(running, R.id.start).matches("\\d{4}年\\d\\d月\\d\\d日 \\d\\d:00:00"));
		assertTrue(text(running, R.id.AuthorizeCode).matches("\\d{6}"));
		assertEquals("续订", text(running, R.id.reOrder));

		running.findViewById(R.id.openDoor).performClick();
		waitForToast("浙A10001开门指令已发送");
		running.findViewById(R.id.closeDoor).performClick();
		waitForToast("浙A10001关门指令已发送");
		row(orders, "浙A20001").findViewById(R.id.openDoor).performClick(); // starts in 10 hours
		waitForToast("订单只能在订单开始时间前10分钟\n到订单结束时间之内开门");
		View cancelled = row(orders, "浙A10002");
		assertEquals("已取消", text(cancelled, R.id.orderStatus));
		// The cancelled order refuses close and reorder with a toast, where the running one
		// accepted both door commands.
		cancelled.findViewById(R.id.closeDoor).performClick();
		waitForToast("当前订单不能关门\n只有\"已预订\"或\"正在执行\"的订单才能关门");
		cancelled.findViewById(R.id.reOrder).performClick();
		waitForToast("当前订单不能续订\n只有\"已预订\"或\"正在执行\"的订单才能预订");

		// A click on the row itself, not on a button, opens the control screen with the whole
		// Order as a serializable extra.
		running.performClick();
		Intent control = shadowOfApp().getNextStartedActivity();
		assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
		assertEquals("浙A10001", ((Order) control.getSerializableExtra("order")).carNumber);
	}

	@Test
	public void reorderStartsFromEachOrdersFinishAndReloads() {
		OrderActivity orders = orders();
		Calendar proposed = Calendar.getInstance();
		for (String car : new String[] { "浙A10001", "浙A20001" }) {
			Order order = null;
			for (int i = 0; i < orders.orderAdapter.getCount(); i++) {
				if (((Order) orders.orderAdapter.getItem(i)).carNumber.equals(car)) {
					order = (Order) orders.orderAdapter.getItem(i);
				}
			}
			// Each reorder click opens the date-time dialog at 20 minutes past that order's
			// finish, and field 2 is its hour: an order finishing at 14:00 proposes 14:20 and the
			// field reads 14时.
			row(orders, car).findViewById(R.id.reOrder).performClick();
			proposed.setTimeInMillis(order.finish.getTime() + 20 * 60 * 1000);
			assertEquals(String.format("%02d时", proposed.get(Calendar.HOUR_OF_DAY)), field(ShadowDialog.getLatestDialog(), 2).getText().toString());
		}
		// The dialog still open is the last one, for 浙A20001. Clearing the recorded alerts lets
		// the wait below see only the answer to this reorder, which ends two hours after the
		// proposed time.
		ShadowAlertDialog.reset();
		proposed.add(Calendar.HOUR_OF_DAY, 2);
		pick(ShadowDialog.getLatestDialog(), proposed);
		waitFor("the reorder answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(answer).getMessage().toString().startsWith("续订成功，结束时间" + AppHelper.date(proposed.getTime(), "MM-dd HH:mm")));
		answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the reloaded list", () -> orders.orderAdapter.getCount() == 3);
		// 6 hours 20 minutes of car 201 with the waiver: 7 started hours at 25 and a day at 20
		assertEquals("195.0元", text(row(orders, "浙A20001"), R.id.orderPrice));
	}

	/** A layout pass, which finds the list's adapter holding the rows the list was last told of. */
	private static void layOut(OrderActivity orders) {
		ListView list = orders.listview;
		// The bottom grows by one pixel so the bounds differ from the last pass; with equal bounds
		// and no pending layout request, layout would skip onLayout and no pass would happen.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
	}

	@Test
	public void moreLoadsTheNextPageUntilNoneIsLeft() throws Exception {
		OrderActivity orders = orders();
		for (int day = 1; day <= 3; day++) { // three more orders of car 102, as ReserveActivity submits them
			Map params = new HashMap();
			params.put("id", 102);
			params.put("uid", 1);
			params.put("start", dayAhead(day, 8).getTimeInMillis());
			params.put("end", dayAhead(day, 10).getTimeInMillis());
			params.put("avoid", 0);
			// The keyword is the md5 helper applied to the car id, the user id and the session key
			// run together; the success assertion shows the submit endpoint accepts it.
			params.put("keyword", AppHelper.md5("102" + 1 + BaseActivity.getKey()));
			assertEquals(true, ((Map) HttpDataService.getData("/app/v1/order/submit{suffix}", params).get("data")).get("success"));
		}
		titleButton(orders, 2).performClick(); // 刷新
		layOut(orders); // a frame before the next message
		// Three orders plus three new ones make six; the first page shows five, so the button
		// still offers more.
		waitFor("a full first page", () -> orders.orderAdapter.getCount() == 5);
		assertEquals("点击加载更多", orders.moreButton.getText().toString());
		orders.moreButton.performClick();
		// the worker is done with the page; a frame comes before the main thread runs
		for (long end = System.currentTimeMillis() + 15000; !orders.loadingHander.hasMessages(0) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		layOut(orders);
		// The second page brings the one order left, six in all; the next click finds none, toasts
		// and leaves the count at 6.
		waitFor("the second page", () -> orders.orderAdapter.getCount() == 6);
		orders.moreButton.performClick();
		waitForToast("当前已经没有数据了");
		assertEquals(6, orders.orderAdapter.getCount());
	}
}
