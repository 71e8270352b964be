/*
 * Draws a horizontally scrollable timeline of 48 hours starting at 06:00 today, coloured by span
 * status, and shows the span under a tap as a toast. setTime stores the spans and, on the first
 * call only, renders them once into a bitmap held by an ImageView child. onInterceptTouchEvent
 * records each touch position. The click listener adds the scroll offset to that position and maps
 * it to a time with the same pixel scale createTimeView draws with, so the two width formulas must
 * stay equal. The static Paint and dp helpers build the drawing styles.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.TimeSpan;
import com.dornelix.helper.AppHelper;

import java.util.Calendar;
import java.util.Date;

public class TimeFrameView extends HorizontalScrollView {

	/**
	 * Hours covered by the strip and the hour of today at which it begins; both the drawing and
	 * the tap lookup depend on them.
	 */
	private static int DISPLAY_HOURS = 48;
	private static int DISPLAY_START = 6;

	private static int COLOR_BLUE = 0xff4ca3fa;
	private static int COLOR_RED = 0xffe94e04;

	static Paint defaultFont = Font(14, 0xFF000000);
	static int SOLID = 0;
	static int DASH = 1;
	static int GREEN = 0xff00dd00;
	static int RED = 0xffff0000;
	static int YELLOW = 0xffcc9900;
	static Paint backgroundPaint = Paint(1, TimeFrameView.SOLID, 0xffefefef, true);

	/**
	 * Position in view coordinates, not content coordinates; null until the first touch.
	 */
	private Point clickPoint = null;

	/**
	 * Spans last passed to setTime; the tap lookup iterates them, so they must be set before any
	 * click.
	 */
	TimeSpan[] timeSpans = null;

	public TimeFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
	}

	// Remember the touch position so a click can be mapped to a time span
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Runs for each touch before the click is dispatched, so the click handler sees the latest
		// position.
		clickPoint = new Point((int) event.getX(), (int) event.getY());
		return super.onInterceptTouchEvent(event);
	}

	public void setTime(TimeSpan[] timeSpans) {
		this.timeSpans = timeSpans;
		// The bitmap is drawn only while there is no child; later calls replace the spans used for
		// tap lookup but keep the first drawing.
		if (this.getChildCount() == 0) {
			ImageView img = new ImageView(getContext());
			LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			this.addView(img, lyp);

			img.setImageBitmap(createTimeView(timeSpans));

			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TimeSpan ft = getTimeSpanFromClickPoint();
					if (ft != null) {
						String sStart = AppHelper.date(ft.getStart(),
								"MM-dd HH:mm");
						String sEnd = AppHelper.date(ft.getEnd(), "MM-dd HH:mm");
						String info = "";
						// Status 1 and status 2 each append their own label; any other status
						// shows only the start and end.
						if (ft.getStatus().shortValue() == 1) {
							info = "已租";
						}

						if (ft.getStatus().shortValue() == 2) {
							info = "限行";
						}
						EvnetApplication.ShowToast(sStart + "至" + sEnd + info);
					}
				}
			});
		}
	}

	private TimeSpan getTimeSpanFromClickPoint() {
		TimeSpan result = null;
		if (clickPoint == null)
			return result;
		// Adding the scroll offset turns the view x into an x on the full bitmap, e.g. a tap at
		// 100 after scrolling 500 px is x 600.
		int eventX = clickPoint.x + getScrollX();
		DisplayMetrics dm = EvnetApplication.getContext().getResources()
				.getDisplayMetrics();
		// One screen width per 12 hours: for a 1080 px screen, 1080 / 12 * 24 = 2160 px for 48
		// hours, or 45 px per hour.
		int width = dm.widthPixels / 12 * (DISPLAY_HOURS / 2);
		// Every span is checked and a later match overwrites an earlier one, so among overlapping
		// spans the last in the array wins; both edges count as inside.
		for (TimeSpan span : timeSpans) {
			int sx = (int) (getTimePercent(span.getStart()) * width);
			int ex = (int) (getTimePercent(span.getEnd()) * width);
			if (eventX >= sx && eventX <= ex) {
				result = span;
			}
		}
		return result;
	}

	// Position of the given time within the displayed range starting today at DISPLAY_START
	private double getTimePercent(Date time) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, DISPLAY_START);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date sysStart = c.getTime();

		// e.g. 18:00 today is 12 of 48 hours after the start, giving 0.25; earlier times give a
		// negative fraction and times past the range give more than 1.
		long diff = time.getTime() - sysStart.getTime();

		return new Double(diff)
				/ new Double(DISPLAY_HOURS * 60 * 60 * 1000);
	}

	private Bitmap createTimeView(TimeSpan[] timeSpans) {
		DisplayMetrics dm = EvnetApplication.getContext().getResources()
				.getDisplayMetrics();
		int width = dm.widthPixels / 12 * (DISPLAY_HOURS / 2);
		int height = EvnetApplication.Dip2Px(60);

		// Two extra pixels keep the closing tick at x = width inside the bitmap.
		Bitmap bmp = Bitmap.createBitmap(width + 2, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The frame is 20dp tall and centred vertically in the 60dp bitmap.
		Rect timeFrame = new Rect(0, (height - $(20)) / 2, width,
				(height - $(20)) / 2 + $(20));
		Paint p = Paint(1, SOLID, 0xFF000000, false);
		canvas.drawRect(timeFrame, p);

		// Status 1 spans are painted in this first pass and status 2 spans in the next, so blue
		// covers red where they overlap.
		for (TimeSpan span : timeSpans) {
			if (span.getStatus().shortValue() == 1) {
				int sx = (int) (getTimePercent(span.getStart()) * width);
				int ex = (int) (getTimePercent(span.getEnd()) * width);
				if (ex <= 0 || sx >= width) continue; // wholly outside the strip
				Rect rentArea = new Rect(sx, timeFrame.top, ex,
						timeFrame.bottom + 1);
				int color = 0xFFFFFFFF;
				if (span.getStatus().shortValue() == 1) {
					color = COLOR_RED;
				}
				canvas.drawRect(rentArea, Paint(1, SOLID, color, true));
			}
		}

		for (TimeSpan span : timeSpans) {
			if (span.getStatus().shortValue() == 2) {
				int sx = (int) (getTimePercent(span.getStart()) * width);
				int ex = (int) (getTimePercent(span.getEnd()) * width);
				if (ex <= 0 || sx >= width) continue; // wholly outside the strip
				Rect rentArea = new Rect(sx, timeFrame.top, ex,
						timeFrame.bottom + 1);
				int color = 0xFFFFFFFF;

				if (span.getStatus().shortValue() == 2) {
					color = COLOR_BLUE;
				}
				canvas.drawRect(rentArea, Paint(1, SOLID, color, true));
			}
		}


		// 24 outlined cells, each two hours wide; for a 2160 px strip each is 90 px.
		int spanCount = DISPLAY_HOURS / 2;
		int spanWidth = width / spanCount;
		for (int i = 0; i < spanCount; i++) {
			Rect spanRect = new Rect(spanWidth * i + 0, timeFrame.top,
					spanWidth * i + spanWidth, timeFrame.bottom);
			canvas.drawRect(spanRect, p);
		}

		// Labels every four hours: 13 labels for i = 0..12, reading 6, 10, 14, 18, 22, 2, 6 and so
		// on, ending at 6; an hour of 0 is shown as 24.
		int timeCount = DISPLAY_HOURS / 4;
		int timeWidth = width / timeCount;
		for (int i = 0; i < timeCount + 1; i++) {
			int h = (DISPLAY_START + i * 4) % 24;
			if (h == 0) {
				h = 24;
			}
			String sTime = h + "";
			Rect tRect = new Rect();
			defaultFont.getTextBounds(sTime, 0, sTime.length(), tRect);
			int timeLeft = timeWidth * i;
			// The first label starts at its tick, the last ends at the right edge so it stays in
			// the bitmap, and the rest are centred on their tick.
			if (i == timeCount) {
				timeLeft = timeLeft - tRect.width();
			} else if (i > 0) {
				timeLeft = timeLeft - (tRect.width() / 2 + 1);
			}
			canvas.drawText(h + "", timeLeft, timeFrame.top - 5, defaultFont);
		}



		// One slot per hour; ticks are drawn only at the two ends and at each midnight, which with
		// a 06:00 start are i = 0, 18, 42 and 48.
		int pointCount = DISPLAY_HOURS;
		double pointWidth = new Double(width) / pointCount;

		int preDayLeft = -1;
		int dayIndex = 0;
		String days[] = { "今天", "明天", "后天", "大后天" };
		for (int i = 0; i < pointCount + 1; i++) {
			int h = (DISPLAY_START + i) % 24;
			int pointLeft = (int) (i * pointWidth);
			if (i == pointCount || i == 0 || h == 0) {
				canvas.drawLine(pointLeft, timeFrame.bottom + $(2),
						pointLeft, timeFrame.bottom + $(20), p);
				// From the second tick on, the day label for the interval just closed is centred
				// between the previous tick and this one, with a line on each side leaving a 5dp
				// gap; these ticks use three of the four labels.
				if (preDayLeft != -1) {
					String sDay = days[dayIndex];
					Rect sRect = new Rect();
					defaultFont.getTextBounds(sDay, 0, sDay.length(), sRect);
					int timeLeft = preDayLeft
							+ (pointLeft - preDayLeft - sRect.width()) / 2;
					canvas.drawLine(preDayLeft, timeFrame.bottom + $(10),
							timeLeft - $(5), timeFrame.bottom + $(10), p);
					canvas.drawLine(timeLeft + sRect.width() + $(5),
							timeFrame.bottom + $(10), pointLeft,
							timeFrame.bottom + $(10), p);
					canvas.drawText(sDay, timeLeft, timeFrame.bottom
							+ $(15), defaultFont);
					dayIndex++;
				}
				preDayLeft = pointLeft;
			}
		}

		return bmp;
	}

	/**
	 * Text size is given in dp and converted to pixels.
	 */
	public static Paint Font(int size, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		p.setTextSize($(size));
		p.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		return p;
	}

	/**
	 * Overloads that fill in defaults: antialiasing off and fill style unless given.
	 */
	public static Paint Paint(int width, int type, int color) {
		return Paint(false, width, type, color, true);
	}

	public static Paint Paint(boolean antialias, int width, int type, int color) {
		return Paint(antialias, width, type, color, true);
	}

	public static Paint Paint(int width, int type, int color, boolean isFill) {
		return Paint(false, width, type, color, isFill);
	}

	/**
	 * Width is in pixels. DASH adds 2dp-on/2dp-off dashes, and isFill false gives a stroke.
	 */
	public static Paint Paint(boolean antialias, int width, int type,
			int color, boolean isFill) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStrokeWidth(width);
		p.setAntiAlias(antialias);
		p.setStyle(isFill ? Paint.Style.FILL : Paint.Style.STROKE);
		if (type == DASH) {
			p.setPathEffect(new DashPathEffect(new float[] { $(2), $(2) },
					1));
		}
		return p;
	}

	public static int $(int value) {
		return DipToPx(value);
	}

	/**
	 * Adds 0.5 with the sign of the input before truncating, so magnitudes round to nearest: 3dp
	 * at density 1.5 gives 4.5 + 0.5 = 5, and -3dp gives -5.
	 */
	protected static int DipToPx(int p) {
		final float scale = EvnetApplication.getContext().getResources()
				.getDisplayMetrics().density;
		return (int) ((p >= 0 ? 1 : -1) * 0.5f + p * scale);
	}

}
