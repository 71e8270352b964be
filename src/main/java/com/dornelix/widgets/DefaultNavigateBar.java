/*
 * Builds a horizontal tab bar in which each addItem call adds an equal-width cell with a grey icon
 * and a label, and a click on the cell starts that item's Intent. Each item's grey icon, focus
 * icon, views and layouts are kept in maps keyed by its label, and setFocus uses them to show the
 * focus icon and green text. The bar's own styling is applied later, through a message handled on
 * the creating thread's looper.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelix.activity.R;
import com.dornelix.app.EvnetApplication;

import java.util.HashMap;
import java.util.Map;

public class DefaultNavigateBar extends LinearLayout {
	
	/**
	 * Greyed copies of the item icons keyed by label; setFocus also uses this map to check that a
	 * label exists.
	 */
	Map<String, Drawable> icons = new HashMap<String, Drawable>();
	/**
	 * Highlight icons keyed by label, swapped into the ImageView by setFocus.
	 */
	Map<String, Drawable> icos = new HashMap<String, Drawable>();
	Map<String, ImageView> images = new HashMap<String, ImageView>();
	Map<String, TextView> texts = new HashMap<String, TextView>();
	Map<String, RelativeLayout> layouts = new HashMap<String, RelativeLayout>();
	Map<String, LinearLayout> buttons = new HashMap<String, LinearLayout>();
	/**
	 * Bound to the looper of the thread that constructs the bar; only what == 0 (CREATEUI) is
	 * handled, and other values pass straight to the superclass.
	 */
	Handler uiHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{ 
				case 0: 
					CreadUI();
					break;
			} 
			super.handleMessage(msg);
		}
	};
		
	public DefaultNavigateBar(Context context) {
		super(context);
        // Styling is queued rather than run inline, so it runs on a later turn of the looper,
        // after the constructor returns.
        uiHander.sendEmptyMessage(MSGTYPE.CREATEUI.ordinal());
	}
	
	public void CreadUI()
	{
		this.setBackgroundColor(Color.rgb(28, 28, 28));
		this.setOrientation(HORIZONTAL);
		this.setBackgroundResource(R.drawable.background); 
		// Width fills the parent; the height is Dip2Px(50).
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,EvnetApplication.Dip2Px(50)));
	}
	
	/***
	 * 添加工作单
	 * @param label 工作单名称
	 * @param icon 图标（未选中时以灰色显示）
	 * @param focus 选中时的高亮图标
	 * @param intent 跳转到对应工作单的intent 
	 */
	public void addItem(final String label,Drawable icon,Drawable focus,final Intent intent)
	{
		// icon must be a BitmapDrawable or this cast throws ClassCastException. A separate
		// drawable over the same bitmap, so the grey filter does not tint the caller's icon object.
		final BitmapDrawable bitmapDrawable = new BitmapDrawable(((BitmapDrawable)icon).getBitmap());
		ColorMatrix cm = new ColorMatrix();   
        // A saturation of 0 turns every colour into grey, so unfocused icons show in greyscale.
        cm.setSaturation(0);   
        bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(cm));  
		// A repeated label overwrites these map entries while the earlier cell stays in the bar,
		// so from then on setFocus reaches only the newest cell.
		icons.put(label, bitmapDrawable);
		icos.put(label, focus);
		RelativeLayout layout = new RelativeLayout(getContext()); 
		layout.setBackgroundColor(Color.rgb(28, 28, 28));
		layout.setBackgroundResource(R.drawable.background);
		layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DefaultNavigateBar.this.getContext().startActivity(intent);
			}
		});
		// Each cell gets weight 1, so cells split the bar's width equally; with four items each
		// takes a quarter.
		DefaultNavigateBar.this.addView(layout,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1));
		layouts.put(label, layout);
		LinearLayout centerLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams llp = 	new RelativeLayout
	    		.LayoutParams(EvnetApplication.Dip2Px(100), EvnetApplication.Dip2Px(50));
		// A fixed Dip2Px(100) by Dip2Px(50) box centred in the cell holds the icon above its
		// label.
		llp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		llp.topMargin = 2;
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(centerLayout,llp);
		buttons.put(label, centerLayout);
		ImageView imageView = new ImageView(getContext());
		centerLayout.addView(imageView,new LinearLayout.LayoutParams(EvnetApplication.Dip2Px(32), EvnetApplication.Dip2Px(32)));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageDrawable(bitmapDrawable);
		images.put(label, imageView);
		TextView textView = new TextView(getContext());
		centerLayout.addView(textView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,EvnetApplication.Dip2Px(18)));
		textView.setTextColor(Color.parseColor("#cccccc"));
		textView.setGravity(Gravity.CENTER_VERTICAL); 
		textView.setTextSize(12);
		textView.setText(label);
		texts.put(label, textView);
	}
	
	
	/**
	 * 
	 * @param label 工作单的名称
	 */
	public void setFocus(String label)
	{
		// An unknown label does nothing. A call only sets the given item and does not revert any
		// item focused earlier.
		if(icons.get(label)!=null)
		{
			texts.get(label).setTextColor(0XFF25AE5F);
			images.get(label).setImageDrawable(icos.get(label));
		}
	}

	
	/***
	 * 消息枚举
	 */
    enum MSGTYPE 
	 { 
    	//创建界面控件
    	CREATEUI,
    	//设置选中
    	SETSELECT
	 }
}
