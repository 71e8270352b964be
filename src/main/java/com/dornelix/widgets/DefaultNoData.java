/*
 * Builds a full-screen "no data" placeholder: a vertical column centred in the parent that holds
 * the no_data image above a text message.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelix.activity.R;

public class DefaultNoData extends RelativeLayout {

	public DefaultNoData(Context context) {
		super(context); 
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Filling the parent lets the centred column sit in the middle of the whole area.
		this.setLayoutParams(lp1);
		LinearLayout linearLayout = new LinearLayout(context); 
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.setLayoutParams(lp2);
		linearLayout.setGravity(Gravity.CENTER);
		// Vertical, so the image sits above the text instead of beside it.
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(linearLayout);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); 
		linearLayout.addView(imageView);
		// The image is set as the view's background, so the view takes its size from the drawable
		// under WRAP_CONTENT.
		imageView.setBackgroundResource(R.drawable.no_data);
		TextView textView = new TextView(context);
		textView.setText("当前没有数据");
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A raw 10 pixel gap between the image and the text.
		lllp.topMargin=10;
		linearLayout.addView(textView,lllp);
	}
}
