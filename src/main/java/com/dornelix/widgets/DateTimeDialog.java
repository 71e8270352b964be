/*
 * Shows a dialog with four columns (month, day, hour and minute), each a text field between + and
 * − buttons, and returns the chosen moment through OnDateTimeSetListener. The constructor walks
 * limit days from start and records which months occur and, for each month, the lowest and highest
 * day reached. The + and − handlers step a value and then call repeatDayByMonth. That method pulls
 * the day back into the month's range and keeps the hour from falling before start's hour on
 * start's own day. The fields exist only after onCreate, so repeatDayByMonth and the OK handler
 * depend on it having run.
 */
package com.dornelix.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dornelix.app.EvnetApplication;
import com.dornelix.helper.AppHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateTimeDialog extends Dialog implements DialogInterface.OnClickListener  {
	
	LinearLayout bodyLayout = null;
	LinearLayout buttonLayout = null;
	
	/**
	 * limit is the number of selectable days counted from start, with start included.
	 */
	int limit = 7;
	Date start = new Date();
	/**
	 * When this is false, the minute buttons get no listeners, so the minute stays at start's
	 * minute rounded down to a multiple of 20.
	 */
	Boolean canMinute = true;
	
	EditText monthInput = null;
	EditText dayInput = null;
	EditText hourInput = null;
	EditText minuteInput = null;
	
	Button okButton = null;
	Button cancelButton = null;
	
	/*
	 * 可供选择的月份
	 */
	List<Integer> months = new ArrayList<Integer>();
	/**
	 * Both maps are keyed by the 1-based month and hold the highest and lowest day of that month
	 * inside the window.
	 */
	Map<Integer, Integer> maxs = new HashMap<Integer, Integer>();
	Map<Integer, Integer> mins = new HashMap<Integer, Integer>();
	
	String title;

	OnDateTimeSetListener listener = null;
	
	public DateTimeDialog(Context context, String title, OnDateTimeSetListener onDateTimeSetListener, Date start, int limit, Boolean canMinute) {
		super(context, android.R.style.Theme_Dialog);
		listener = onDateTimeSetListener;
		this.limit = limit;
		this.start = start;
		this.canMinute = canMinute;
		this.title = title;
		
		Map<Integer, Boolean> monthTemp = new HashMap<Integer, Boolean>();
		int i = 0;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		// Stepping back one day first lets the loop add a day before each read, so the first day
		// read is start itself.
		calendar.add(Calendar.DAY_OF_MONTH, -1); //调整开始时间
		// For example, start Jan 30 with limit 4 reads Jan 30, Jan 31, Feb 1 and Feb 2. That gives
		// months [1, 2], maxs {1:31, 2:2} and mins {1:30, 2:1}. With limit 0 nothing is recorded.
		for(i = 0; i < limit; i++)
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			int month = calendar.get(Calendar.MONTH) + 1;
			
			// months keeps the months in first-seen order, which is the order the + and − buttons
			// cycle through.
			if(monthTemp.get(month) == null){
				monthTemp.put(month, true);
				months.add(month);
			}
			
			// -1 and 32 lie outside every possible day, so the first day seen in a month replaces
			// both.
			if(maxs.get(month) == null)
				maxs.put(month, -1);
			
			if(mins.get(month) == null)
				mins.put(month, 32); //设置一个无用的最小值用以比较
			
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			if(day > maxs.get(month)){
				maxs.put(month, day); //最大值判断
			}
			
			//最小值判断
			if(day < mins.get(month)){
				mins.put(month, day);
			}
		}
	}
	
	/**
	 * 检测月份和天数是否匹配
	 * 主要控制日期合法化
	 */
	public void repeatDayByMonth()
	{
		int month = Integer.parseInt(monthInput.getText().toString().replaceAll("[^\\d]*", ""));
		int day = Integer.parseInt(dayInput.getText().toString().replaceAll("[^\\d]*", ""));
		int hour = Integer.parseInt(hourInput.getText().toString().replaceAll("[^\\d]*", ""));
	
		// Out-of-range days are clamped to the chosen month's range, e.g. Jan 30 switched to Feb
		// becomes Feb 4; the hour check below reads the clamped day.
		if(day > maxs.get(month))
			dayInput.setText(AppHelper.zerofill(day = maxs.get(month), 2) +"日");
		
		if(day < mins.get(month))
			dayInput.setText(AppHelper.zerofill(day = mins.get(month), 2) +"日");
		
		//开始当天不能选择开始时间之前的小时
		if(month == start.getMonth() + 1 && day == start.getDate()){
			if(hour < start.getHours())
				hourInput.setText(start.getHours() +"时");
		}
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//设置标题
	    this.setTitle(title);
		
		DisplayMetrics dm = EvnetApplication.getContext().getResources().getDisplayMetrics();  
		
		//生成基本布局元素
		LinearLayout frameLayout = new LinearLayout(this.getContext());
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		frameLayout.setPadding(10, 10, 10, 10);
		// The content is 4/5 of the screen width, for example 864 pixels on a 1080-pixel screen.
		this.setContentView(frameLayout, new ViewGroup.LayoutParams(dm.widthPixels*4/5, LinearLayout.LayoutParams.WRAP_CONTENT ));
		
		//基础表格布局
		bodyLayout =  new LinearLayout(this.getContext());
		bodyLayout.setOrientation(LinearLayout.HORIZONTAL);
		bodyLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams blo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(bodyLayout, blo);
		
		//设置按钮
		buttonLayout = new LinearLayout(this.getContext());
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams bto = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(buttonLayout, bto);
		
		//确定按钮
		okButton = new Button(this.getContext());
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				int month = Integer.parseInt(monthInput.getText().toString().replaceAll("[^\\d]*", ""));
				int day = Integer.parseInt(dayInput.getText().toString().replaceAll("[^\\d]*", ""));
				int hour = Integer.parseInt(hourInput.getText().toString().replaceAll("[^\\d]*", ""));
				int minute = Integer.parseInt(minuteInput.getText().toString().replaceAll("[^\\d]*", ""));
				
				//生成Date对象
				Calendar calendar = Calendar.getInstance(); //获取当前系统时间
				// Calendar.MONTH is 0-based and month is 1-based, so month > MONTH means the
				// chosen month is this month or later, and the year stays the same. An earlier
				// month goes to next year. For example, in March (MONTH 2), choosing 3 keeps this
				// year and choosing 1 uses next year.
				calendar.set(month > calendar.get(Calendar.MONTH) ? calendar.get(Calendar.YEAR) : calendar.get(Calendar.YEAR) + 1, month -1 , day, hour, minute);
				
				//响应函数			
				listener.onDateSet(calendar.getTime());
			
				//关闭
				dismiss();
			}
		});
		buttonLayout.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		//取消按钮
		cancelButton = new Button(this.getContext());
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		buttonLayout.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		
		// The four columns are added left to right in this order, and each starts at start's
		// value.
		monthInput = addField("月", start.getMonth()+1);
		dayInput = addField("日", start.getDate());
		hourInput = addField("时", start.getHours());
		minuteInput = addField("分", start.getMinutes());
	}
	
	/**
	 * Builds one column (a + button, the field and a − button) and adds it to bodyLayout with
	 * equal weight. It returns the field so that callers can read and rewrite its text.
	 */
	private EditText addField(String name, int defaultValue)
	{
		//表格布局对象
		android.widget.LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lllp.setMargins(0, 0, 0, 0);
		
		android.widget.LinearLayout.LayoutParams bllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bllp.gravity = Gravity.CENTER;
		bllp.setMargins(0, 0, 0, 0);
		
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		
		Button addButton = new Button(this.getContext());
		addButton.setText("+");
		addButton.setTextSize(18);
		layout.addView(addButton, bllp);
	
		//分钟按20分钟取整
		if(name.equals("分"))
			defaultValue = defaultValue / 20 * 20;
		
		EditText editText = new EditText(this.getContext());
		editText.setText(AppHelper.zerofill(defaultValue, 2) + name);
		editText.setTextSize(18);
		editText.setSingleLine(true);
		editText.setCursorVisible(false);
		// The field cannot take focus or typing, so its value changes only through the buttons.
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setPadding(0, 0, 0, 0);
		editText.setGravity(Gravity.CENTER);
		layout.addView(editText, lllp);
		
		Button subButton = new Button(this.getContext());
		subButton.setText("-");
		subButton.setTextSize(18);
		layout.addView(subButton,bllp);
		
		//增加和减少响应事件
		
		//增加
		if(!name.equals("分") || canMinute){
			addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String content = editText.getText().toString().replaceAll("[^\\d]*", "");
					int number = Integer.parseInt(content);
					
					if(name.equals("分")){
						number += 20;
						// Minutes step by 20 and wrap, so 40 + 20 = 60 goes to 0.
						if(number > 59)
							number = 0;
					}
					else if(name.equals("时")){
						number++;
						if(number > 23)
							number = 0;
					}
					else if(name.equals("月")){
						// Months step through the months list, not the calendar. With [12, 1], +
						// on 12 gives 1, and + on 1 wraps back to 12.
						int index = months.indexOf(number);
						index++;
						if(index >= months.size())
							index = 0;
						
						//得到适合的月份
						number = months.get(index);
					}	
					else if(name.equals("日")){
						number++;
						// Days wrap from 31 to 1 whatever the month, and repeatDayByMonth then
						// clamps the result. For example, in month 1 with a minimum of 30, the 1
						// becomes 30.
						if(number > 31)
							number = 1;
					}
					
					editText.setText(AppHelper.zerofill(number, 2) + name);
					
					//校正月和日的规则
					repeatDayByMonth();
				}
			});
		}
		
		//减少
		if(!name.equals("分") || canMinute){
			subButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String content = editText.getText().toString().replaceAll("[^\\d]*", "");
					int number = Integer.valueOf(content);
				
					
					if(name.equals("分")){
						number -= 20;
						if(number < 0)
							number = 40;
					}
					else if(name.equals("时")){
						number--;
						if(number < 0)
							number = 23;
					}
					else if(name.equals("月")){
						// − walks the months list backward and wraps from the first entry to the
						// last.
						int index = months.indexOf(number);
						index--;
						if(index < 0)
							index = months.size() - 1;
						
						//得到适合的月份
						number = months.get(index);	
					}	
					else if(name.equals("日")){
						number--;
						// Going below 1 wraps to 31, which repeatDayByMonth lowers to the month's
						// highest day, such as 2 for month 2 in the constructor example.
						if(number < 1)
							number = 31;
					}
					
					editText.setText(AppHelper.zerofill(number, 2) + name);
					
					//校正月和日的规则
					repeatDayByMonth();
				}
			});
		}
		
		bodyLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT,1));
		
		return editText;
	}

	public interface OnDateTimeSetListener {
	    public void onDateSet(Date date);
	}
}
