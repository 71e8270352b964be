/*
 * Drives ReserveActivity end to end against the test server. It opens a branch's first car through
 * CarsActivity, fills the start, end and waiver rows, and checks the validation toasts, the
 * confirmation text and cost, the server's answer and its refusals. row resets ShadowDialog before
 * clicking, so getLatestDialog returns the dialog that click opened. submit does the same for
 * alert dialogs, so waiting for a non-null alert waits for this click's answer.
 */
package com.dornelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class BookingTest extends AppTest {

	/** Signs in and opens the booking screen of the branch's first car, as CarsActivity does. */
	private ReserveActivity reserve(long branch) {
		signIn("demo", "demo123");
		CarsActivity cars = launch(new Intent(app, CarsActivity.class).putExtra("id", branch), CarsActivity.class);
		waitFor("the cars", () -> cars.carAdapter.getCount() > 0);
		// The row's clicker opens booking for that car. Its Intent is read straight after the
		// click, with no wait.
		cars.carAdapter.getView(0, null, cars.listview).findViewById(R.id.clicker).performClick();
		return launch(shadowOfApp().getNextStartedActivity(), ReserveActivity.class);
	}

	private Dialog row(ReserveActivity reserve, int index) {
		ShadowDialog.reset();
		reserve.optionListView.getChildAt(index).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private AlertDialog submit(ReserveActivity reserve) {
		ShadowAlertDialog.reset();
		reserve.submitButton.performClick();
		waitFor("the server's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void bookingConfirmsSubmitsAndRefusesTheTakenSlot() {
		ReserveActivity reserve = reserve(11);
		// Each press reports the first value still missing, in the order start, end, waiver, so
		// the rows must be filled in this order for each toast to appear.
		reserve.submitButton.performClick();
		waitForToast("请先选择开始时间");
		pick(row(reserve, 0), dayAhead(0, 10));
		reserve.submitButton.performClick();
		waitForToast("请先选择结束时间");
		pick(row(reserve, 1), dayAhead(1, 13));
		reserve.submitButton.performClick();
		waitForToast("请先选择责任免除类型");
		reserve.optionListView.getChildAt(2).performClick();
		// Picks item 1 of the waiver list. The row text then ends with that choice's label.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(reserve.avoidText.getText().toString().endsWith("基本免除(20元/天)"));

		// 27 hours of car 101: a day at 200, 3 hours at 30, two started days of waiver at 20
		AlertDialog confirm = submit(reserve);
		// 200 + 3 × 30 + 2 × 20 = 330.
		assertEquals("本次预定的时间为1天3小时\r\n预计产生的费用为330元", shadowOf(confirm).getMessage().toString());
		// Resetting first makes the wait below see only the alert that answers the confirmed
		// submit.
		ShadowAlertDialog.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the submit answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().matches("预订成功，订单号\\d+，授权码\\d{6}，费用330元"));

		// The same slot is submitted again. It now overlaps the booking just made, so the server
		// refuses it.
		reserve.submitButton.performClick();
		waitForToast("该时段车辆已被预订");
	}

	@Test
	public void endDialogFollowsTheCurrentStart() {
		ReserveActivity reserve = reserve(11);
		// The end dialog must open on the day of the current start, not the first one picked. The
		// dialog is dismissed and a start three days later is picked to prove that the end dialog
		// follows it.
		pick(row(reserve, 0), dayAhead(0, 10));
		Dialog end = row(reserve, 1);
		assertEquals(String.format("%02d日", dayAhead(0, 10).get(Calendar.DAY_OF_MONTH)), field(end, 1).getText().toString());
		end.dismiss();
		pick(row(reserve, 0), dayAhead(3, 10));
		assertEquals(String.format("%02d日", dayAhead(3, 10).get(Calendar.DAY_OF_MONTH)), field(row(reserve, 1), 1).getText().toString());
	}

	@Test
	public void confirmDialogSpellsDaysHoursAndMinutes() {
		ReserveActivity reserve = reserve(21);
		Calendar start = dayAhead(2, 9);
		// Times and waiver are set directly on the activity's fields, bypassing the dialogs, to
		// get exactly 2 days and 40 minutes. The cost is 2 × 180 + 25 = 385.
		reserve.startDateTime = start.getTime();
		start.add(Calendar.MINUTE, 2 * 24 * 60 + 40);
		reserve.endDateTime = start.getTime();
		reserve.avoid = reserve.carInfo.getAvoids()[0];
		// 2 days and 40 minutes at 180 a day and 25 an hour: 2 days and one started hour
		assertEquals("本次预定的时间为2天40分钟\r\n预计产生的费用为385元", shadowOf(submit(reserve)).getMessage().toString());
	}

	@Test
	public void wrongKeywordIsRefusedByTheServer() {
		ReserveActivity reserve = reserve(21);
		reserve.startDateTime = dayAhead(0, 10).getTime();
		reserve.endDateTime = dayAhead(0, 12).getTime();
		reserve.avoid = reserve.carInfo.getAvoids()[0];
		// With a different key the request's signature no longer matches what the server expects,
		// so it answers with a signature error instead of a booking.
		BaseActivity.setKey("NOT-THE-KEY");
		reserve.submitButton.performClick();
		waitForToast("请求签名错误");
	}
}
