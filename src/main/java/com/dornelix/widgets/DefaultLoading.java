/*
 * Builds a full-screen loading placeholder: a row centred in the parent that holds a looping
 * eight-frame animation and a text label to its right. The frames are added in the constructor,
 * and the animation starts when the drawable, which is a Runnable, is posted to this view's queue.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelix.activity.R;

public class DefaultLoading extends RelativeLayout {

	/**
	 * Holds the eight frames added in the constructor, 100 ms each, so one full cycle takes 8 ×
	 * 100 = 800 ms before it repeats.
	 */
	AnimationDrawable animationDrawable = new AnimationDrawable();
	
	public DefaultLoading(Context context) {
		super(context); 
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Filling the parent gives the CENTER_IN_PARENT rule on the inner row the whole area to
		// centre within.
		this.setLayoutParams(lp1);
		LinearLayout linearLayout = new LinearLayout(context); 
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(lp2);
		linearLayout.setGravity(Gravity.CENTER);
		this.addView(linearLayout);
		linearLayout.setBackgroundColor(this.getResources().getColor(R.color.defaultBackgroundColor));
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		linearLayout.addView(imageView);

		// Not one-shot, so after the last frame it wraps back to the first and keeps cycling until
		// the drawable is stopped.
		animationDrawable.setOneShot(false);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading1), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading2), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading3), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading4), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading5), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading6), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading7), 100);
		animationDrawable.addFrame(this.getResources().getDrawable(R.drawable.loading8), 100);
		imageView.setBackgroundDrawable(animationDrawable); 
		// Posting the drawable runs it on the UI thread after the constructor returns, and that
		// run moves the animation on and sets off the frame cycle.
		this.post(animationDrawable);
		TextView textView = new TextView(context);
		textView.setText("正在加载...");
		textView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A raw 10 pixel gap between the animation and the label, not converted from dp.
		lllp.leftMargin=10;
		linearLayout.addView(textView,lllp);
	}
}
