/*
 * Pages through screen-wide timeline images in a ViewPager. setTime builds a new list of two
 * ImageView pages, each a bitmap with a bordered frame inset 10dp, hands it to the adapter and
 * notifies it. getItemPosition then reports the old pages as gone so the pager removes them. The
 * static Paint, font and dp helpers mirror those of the scrolling timeline view.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.TimeSpan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeView extends ViewPager {

	/**
	 * Shared paint styles are built when the class loads, reading display metrics through the
	 * application context at that time.
	 */
	static Paint defaultFont = Font(12, 0xff666666);
	static int SOLID = 0;
	static int DASH = 1;
	static int GREEN = 0xff00dd00;
	static int RED = 0xffff0000;
	static int YELLOW = 0xffcc9900;
	static Paint backgroundPaint = Paint(1,TimeView.SOLID,0xffefefef,true);

	MyPagerAdapter myPagerAdapter = new MyPagerAdapter();

	/**
	 * Adapter over a plain list of views; each page's key object is the view itself, so identity
	 * comparison finds it.
	 */
	class MyPagerAdapter extends PagerAdapter {

		List<View> views = new ArrayList<View>();

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * A page that setTime replaced is in no list any more, so the pager drops it.
		 */
		@Override
		public int getItemPosition(Object object) {
			return views.contains(object) ? views.indexOf(object) : POSITION_NONE;
		}

		public List<View> getViews() {
			return views;
		}

		/**
		 * Replaces the list without notifying; setTime calls notifyDataSetChanged afterwards.
		 */
		public void setViews(List<View> views) {
			this.views = views;
		}

	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The adapter is attached once here; setTime later swaps only its view list.
		this.setAdapter(myPagerAdapter);
	}
	  
	 @Override  
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		 
		return super.onInterceptTouchEvent(arg0);
	}
	
	public void setTime(List<TimeSpan> times) {
		List<View> views = new ArrayList<View>();
		
		// Both pages are built from the same arguments, so they look identical.
		views.add(createTimeView(times, null, null));
		views.add(createTimeView(times, null, null));
		
		myPagerAdapter.setViews(views);
		myPagerAdapter.notifyDataSetChanged();
	}

	private ImageView createTimeView(List<TimeSpan> times, Date start, Date end) {
		DisplayMetrics dm = EvnetApplication.getContext().getResources()
				.getDisplayMetrics();
		int width = dm.widthPixels;
		int height = EvnetApplication.Dip2Px(50);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// The frame is inset 10dp left and right, 20dp tall and centred vertically in the 50dp
		// bitmap.
		Rect timeFrame = new Rect($(10), (bmp.getHeight() - $(20)) / 2, bmp.getWidth() - $(10), (bmp.getHeight() - $(20))/2 + $(20));
		canvas.drawRect(timeFrame, Paint(1,SOLID,0xFF000000,false));
	
		ImageView img = new ImageView(getContext());
		img.setImageBitmap(bmp);
		return img;
	}

	public static Paint Font(int size, int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setAntiAlias(true);
		p.setTextSize($(size));
		p.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
		return p;
	}
	
	public static Paint Paint(int width,int type ,int color){
		return Paint(false,width, type ,color,true);
	}
	 
	public static Paint Paint(boolean antialias ,int width,int type,int color){
		return Paint(antialias,width, type,color,true);
	}
	
	public static Paint Paint(int width,int type,int color,boolean isFill){
		return Paint(false,width, type,color,isFill);
	}
	
	/**
	 * Width sets the stroke width in pixels; DASH adds a pattern of 2dp on and 2dp off with phase
	 * 1.
	 */
	public static Paint Paint(boolean antialias ,int width,int type,int color,boolean isFill){
		Paint p = new Paint();
		p.setColor(color);
		p.setStrokeWidth(width);
		p.setAntiAlias(antialias);
		p.setStyle(isFill? Paint.Style.FILL: Paint.Style.STROKE);
		if(type == DASH){
			p.setPathEffect(new DashPathEffect(new float[] {$(2), $(2)}, 1));
		}
		return p;
	}
	
	
	public static int $(int value){
		return DipToPx(value);
	}

	/**
	 * Same rounding as the other view, e.g. 10dp at density 2.75 is 27.5 + 0.5 = 28.
	 */
	protected static int DipToPx(int p) {
		final float scale = EvnetApplication.getContext().getResources()
				.getDisplayMetrics().density;
		return (int) ((p >= 0 ? 1 : -1) * 0.5f + p * scale);
	}

}
