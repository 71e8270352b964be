/*
 * Shows a DateTimeDialog on a bare activity and presses the + and - buttons beside its inputs,
 * checking that choices stay between the start and the day limit. show() passes a callback storing
 * the chosen date in picked, which the second test reads after OK.
 */
package com.dornelix.widgets;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeDialogTest {
	Date picked;

	private DateTimeDialog show(Date start, int limit) {
		DateTimeDialog dialog = new DateTimeDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
				"请选择", date -> picked = date, start, limit, true);
		dialog.show();
		return dialog;
	}

	/** Presses the + (0) or - (2) button of a field. */
	private void press(EditText field, int button) {
		((ViewGroup) field.getParent()).getChildAt(button).performClick();
	}

	@Test
	public void monthsAndDaysStayWithinTheLimit() {
		Calendar c = Calendar.getInstance();
		// Next year's January 29 at 10:45 with a 7-day limit: counting the start day, the range
		// ends on February 4, so only months 1 and 2 are offered, and the minutes show 40.
		c.set(c.get(Calendar.YEAR) + 1, Calendar.JANUARY, 29, 10, 45);
		DateTimeDialog dialog = show(c.getTime(), 7);
		assertEquals(Arrays.asList(1, 2), dialog.months);
		assertEquals("40分", dialog.minuteInput.getText().toString());

		press(dialog.dayInput, 2); // 28 is before the start
		assertEquals("29日", dialog.dayInput.getText().toString());
		press(dialog.hourInput, 2); // 9 o'clock is before the start on its day
		assertEquals("10时", dialog.hourInput.getText().toString());
		// In February the day moves to 04, the last allowed day, and + cannot pass it.
		press(dialog.monthInput, 0);
		assertEquals("02月", dialog.monthInput.getText().toString());
		assertEquals("04日", dialog.dayInput.getText().toString()); // Feb 4 is the last day
		press(dialog.dayInput, 0);
		assertEquals("04日", dialog.dayInput.getText().toString());
		// + on the month wraps from February back to January, and the day goes to 29, the earliest
		// allowed.
		press(dialog.monthInput, 0);
		assertEquals("01月", dialog.monthInput.getText().toString());
		assertEquals("29日", dialog.dayInput.getText().toString());
	}

	@Test
	public void theNextMonthGetsItsYear() {
		Calendar now = Calendar.getInstance();
		// A 40-day limit from now always reaches the next month; in December that month falls in
		// the next year, which the year check covers.
		DateTimeDialog dialog = show(now.getTime(), 40);
		press(dialog.monthInput, 0);
		dialog.okButton.performClick();
		Calendar nextMonth = Calendar.getInstance();
		nextMonth.add(Calendar.MONTH, 1);
		Calendar result = Calendar.getInstance();
		result.setTime(picked);
		assertEquals(nextMonth.get(Calendar.MONTH), result.get(Calendar.MONTH));
		assertEquals(nextMonth.get(Calendar.YEAR), result.get(Calendar.YEAR));
	}
}
