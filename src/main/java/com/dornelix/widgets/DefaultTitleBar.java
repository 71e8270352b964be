/*
 * Builds a title bar with a left button, a centred title and a right button, and applies every
 * change through messages to one Handler. The constructor queues CREATEUI first; setTitle, setLeft
 * and setRight each queue a message whose what is the MSGTYPE ordinal and whose obj is the
 * argument. Because the queue is handled in order on the creating thread's looper, later calls
 * find the views already built. Both buttons stay hidden until their setter is called.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornelix.activity.R;
import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.ActionCallback;

public class DefaultTitleBar extends RelativeLayout {
	
	TextView titleView = null;
	Button leftButton = null;
	Button rightButton = null;
	/**
	 * The case numbers rely on the order of MSGTYPE: 0 CREATEUI, 1 SETTITLE, 2 SETLEFT, 3
	 * SETRIGHT.
	 */
	Handler uiHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{
			case 0: 
				CreadUI();
				break;
			case 1:
				// setTitle accepts any CharSequence, styled text included.
				final CharSequence sTitle = (CharSequence)msg.obj;
				titleView.setText(sTitle);
				// A null or blank title hides the whole bar, and a later title shows it again.
				if(sTitle==null||sTitle.toString().trim().equals(""))
				{
					DefaultTitleBar.this.setVisibility(View.GONE);
				}
				else
				{
					DefaultTitleBar.this.setVisibility(View.VISIBLE);
				}
				break;
			case 2: 
				// obj must be an ActionCallback; its value becomes the button text.
				final ActionCallback lActionCallback = (ActionCallback)msg.obj;
				leftButton.setText(lActionCallback.getValue());
				// When the text is exactly 返回, the label is cleared and the backer drawable takes
				// its place, so that button shows only an icon.
				if(leftButton.getText().equals("返回"))
				{
					leftButton.setText("");
					leftButton.setBackgroundResource(R.drawable.backer);
				}
				// Each call shows the button and replaces its click listener, so only the most
				// recent callback runs on a click.
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setOnClickListener(new OnClickListener() { 
					public void onClick(View arg0) {
						lActionCallback.callback();
					}
				});
				break;
			case 3: 
				
				final ActionCallback rActionCallback = (ActionCallback)msg.obj;
				// A null value or background keeps what the button already had, so a call can
				// change the icon without touching the text, or the reverse.
				if(rActionCallback.getValue()!=null){
					rightButton.setText(rActionCallback.getValue());
				}
				if(rActionCallback.getBackground()!=null){
					rightButton.setBackgroundDrawable(rActionCallback.getBackground());
				}
				rightButton.setVisibility(View.VISIBLE);
				rightButton.setOnClickListener(new OnClickListener(){
					public void onClick(View arg0) {	
						rActionCallback.callback();
					}
				});
				break;
				
			} 
			super.handleMessage(msg);
		}
	};
    
	public DefaultTitleBar(Context context) {
		super(context);
		// This message has no obj; CreadUI creates the child views that the later cases write to.
		Message message = new Message();
        message.what = MSGTYPE.CREATEUI.ordinal();
        uiHander.sendMessage(message); 
	}

    protected void CreadUI()
    {
        // Height is Dip2Px(50), and the background resource set two lines down replaces this
        // background colour.
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,EvnetApplication.Dip2Px(50)));
        this.setBackgroundColor(Color.rgb(245, 245, 245));
        this.setBackgroundResource(R.drawable.titler);
		leftButton = new Button(getContext());
		leftButton.setVisibility(View.GONE);
		leftButton.setBackgroundResource(R.drawable.buttoner);
		leftButton.setTextColor(Color.rgb(245, 245, 245));
		RelativeLayout.LayoutParams lll = new RelativeLayout
		    		.LayoutParams(EvnetApplication.Dip2Px(72), EvnetApplication.Dip2Px(42));
		lll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lll.addRule(RelativeLayout.CENTER_VERTICAL);
		// The left margin is a raw 10 pixels, while the right button's margin passes through
		// Dip2Px.
		lll.setMargins(10, 0, 0, 0);
		leftButton.setPadding(0, 0, 0, 0);
		DefaultTitleBar.this.addView(leftButton,lll);
		titleView = new TextView(getContext()); 
        titleView.setText("");
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
        titleView.setTextColor(Color.rgb(255, 255, 255));
        RelativeLayout.LayoutParams tll = new RelativeLayout
       		.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tll.addRule(RelativeLayout.CENTER_IN_PARENT);
        DefaultTitleBar.this.addView(titleView,tll);	
        rightButton = new Button(getContext());
        rightButton.setVisibility(View.GONE);
        rightButton.setBackgroundResource(R.drawable.buttoner);
        rightButton.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams rll = new RelativeLayout
        		.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rll.addRule(RelativeLayout.CENTER_VERTICAL);
        rll.setMargins(0, 0, EvnetApplication.Dip2Px(10), 0);
        rightButton.setPadding(0, 0, 0, 0);
        DefaultTitleBar.this.addView(rightButton,rll);
    }
	
	/***
	 * 设置Title
	 * @param title Title名称
	 */
	public void setTitle(CharSequence title){
		// obj carries the title; null or blank text hides the bar when the message is handled.
		Message message = new Message();
        message.what = MSGTYPE.SETTITLE.ordinal();
        message.obj = title;
        uiHander.sendMessage(message); 
	}
	
	/***
	 * 设置左侧按钮
	 * @param actionCallback
	 */
	public void setLeft(ActionCallback actionCallback){
		Message message = new Message();
        message.what = MSGTYPE.SETLEFT.ordinal();
        message.obj = actionCallback;
        uiHander.sendMessage(message); 
	}
	
	/***
	 * 设置右侧按钮
	 * @param actionCallback
	 */
	public void setRight(ActionCallback actionCallback){
		Message message = new Message();
        message.what = MSGTYPE.SETRIGHT.ordinal();
        message.obj = actionCallback;
        uiHander.sendMessage(message); 
	}

	 /**
	  * The handler switches on ordinals, so reordering or inserting constants here would send
	  * messages to the wrong case.
	  */
	 enum MSGTYPE 
	 { 
		 CREATEUI,SETTITLE,SETLEFT,SETRIGHT
	 }
}
