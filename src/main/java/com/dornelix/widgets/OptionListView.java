/*
 * Builds a vertical list of white rows, each with an arrow image on the right. The list's
 * blue-grey background shows through 1 pixel margins as borders around and between the rows.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelix.activity.R;

public class OptionListView extends LinearLayout {

	public OptionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.parseColor("#7b91a9"));
		// The 1 pixel bottom padding draws the border under the last row; each row's top margin
		// draws the line above it.
		this.setPadding(0, 0, 0, 1);
		this.setOrientation(VERTICAL); 
	}
	
	public void addItem(TextView view)
	{
		// Passing no listener leaves the row without a click handler.
		addItem(view, null);
	}
	
	public void addItem(View view,OnClickListener onClickListener)
	{
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(10,10,10,10);
		ImageView imageView = new ImageView(getContext());	
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rllp.addRule(RelativeLayout.CENTER_VERTICAL);
		rllp.rightMargin=3;
		imageView.setImageResource(R.drawable.arrow);
		layout.addView(imageView,rllp);
		// The content view is added after the arrow with default params, so it sits at the
		// top-left and is drawn above the arrow if they overlap.
		layout.addView(view);
		if(onClickListener!=null)
		{
			layout.setOnClickListener(onClickListener); 
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
		// These 1 pixel margins let the parent's background show as lines to the left, right and
		// above each row.
		lp.topMargin=1;
		lp.leftMargin=1;
		lp.rightMargin=1;
		this.addView(layout,lp);
	}
}
