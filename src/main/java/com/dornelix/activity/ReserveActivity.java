/*
 * Reserves the car passed in as the "carInfo" intent extra: it shows the car's image, prices and
 * model, and lets the user pick a start time, an end time and an avoid option through dialogs. The
 * fields startDateTime, endDateTime and avoid are filled by dialog listeners, read by the submit
 * checks and the request builders, and redrawn by updateDateTime. Ordering is a two-step exchange:
 * confirmOrder asks the server for the price, and submitOrder runs only after the user accepts
 * that quote. Network callbacks and the image loader thread post Messages to the shared handler,
 * where what 0, 1 and 2 route to confirmDialog, submitDialog and setting the image on the main
 * thread.
 */
package com.dornelix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.entitys.Avoid;
import com.dornelix.entitys.CarInfo;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.JSONCallback;
import com.dornelix.widgets.DateTimeDialog;
import com.dornelix.widgets.OptionListView;
import com.dornelix.widgets.TimeFrameView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReserveActivity extends BaseActivity {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private final static int START_TIME_DIALOG = 0;
	private final static int END_TIME_DIALOG = 1;
	private final static int AVOID_DIALOG = 2;
	TimeFrameView timeFrameView = null;
	OptionListView optionListView = null;
	TextView startDateTimeText = null;
	TextView endDateTimeText = null;
	TextView avoidText = null;
	Date startDateTime = null;
	Date endDateTime = null;
	Avoid avoid = null;
	
	/**
	 * Position of the chosen entry in carInfo.getAvoids(), so reopening the list marks the earlier
	 * choice; -1 opens the list with nothing checked.
	 */
	int checkedindex = -1;
	CarInfo carInfo = null;
	Button submitButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.activity_reserve);
		setLoading(false);
 
		setTitle("车辆预定");
		setTitleLeft("返回", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setNavigateBar(null);
		
		// The extra must be present, since every step below and each request dereferences carInfo.
		carInfo = (CarInfo) getIntent().getSerializableExtra("carInfo");
		timeFrameView = (TimeFrameView) findViewById(R.id.timeframe);
		optionListView = (OptionListView) findViewById(R.id.optionListView);

		timeFrameView.setTime(carInfo.getTimes());

		// 设置图片
		new Thread() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void run() {
				// The download runs off the UI thread; if it throws or yields null, no message is
				// sent and the image view is left as it is.
				Bitmap bitmap = null;
				try {
					bitmap = AppHelper.getBitmapFromUrl(carInfo.getImage());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (bitmap != null) {
					Message msg = new Message();
					msg.what = 2;
					Map map = new HashMap();
					map.put("imageView", findViewById(R.id.imageview));
					map.put("bitmap", bitmap);
					msg.obj = map;
					handler.sendMessage(msg);
				}
			}
		}.start();

		((TextView) findViewById(R.id.textview)).setText(carInfo.getDayPrice()
				+ "元/天 " + carInfo.getHourPrice() + "元/小时");
		((TextView) findViewById(R.id.titleview)).setText(carInfo.getModel());
		// Replaces the title set above with the car number.
		setTitle(carInfo.getNumber());
		
		// 添加时间选择
		startDateTimeText = new TextView(this);
		startDateTimeText.setText("开始时间:请选择");
		startDateTimeText.setTextColor(SystemConfig.defaultFontColor);
		
		optionListView.addItem(startDateTimeText,new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});
		
		endDateTimeText = new TextView(this);
		endDateTimeText.setText("结束时间:请选择");
		endDateTimeText.setTextColor(SystemConfig.defaultFontColor);
		
		optionListView.addItem(endDateTimeText,new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				// The end dialog is built from startDateTime, so opening it before a start is
				// chosen is refused here.
				if (startDateTime == null) {
					EvnetApplication.ShowToast("请先选择开始时间");
					return;
				}
				showDialog(END_TIME_DIALOG);
			}
		});
		
		avoidText = new TextView(this);
		avoidText.setText("责任免除:请选择");
		avoidText.setTextColor(SystemConfig.defaultFontColor);

		optionListView.addItem(avoidText,new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				showDialog(AVOID_DIALOG);
			}
		});
		
		submitButton = (Button)findViewById(R.id.submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				//进行校验
				if(startDateTime == null){
					EvnetApplication.ShowToast("请先选择开始时间");
					return;
				}
				if(endDateTime == null){
					EvnetApplication.ShowToast("请先选择结束时间");
					return;
				}
				if(avoid == null){
					EvnetApplication.ShowToast("请先选择责任免除类型");
					return;
				}
				// All three choices have been checked by now, which confirmOrder relies on because
				// it dereferences each of them.
				confirmOrder();
			}
		});
	}
  
	//确认订单
	protected void confirmOrder(){
	    // Times go as epoch milliseconds, and keyword is the md5 of the car id, loginid and
	    // getKey() joined as text, e.g. id 12, loginid 5 and key "k" hash "125k"; the reply is
	    // posted with what 0 so the dialog is built on the main thread.
	    Map params = new HashMap();
	    params.put("id", carInfo.getId());
	    params.put("uid", loginid);
	    params.put("start", startDateTime.getTime());
	    params.put("end", endDateTime.getTime());
	    params.put("avoid", avoid.getValue());
	    params.put("keyword", AppHelper.md5("" + carInfo.getId() + loginid + getKey()));
	    getJSON("/app/v1/order/confirm{suffix}", params, new JSONCallback() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void execute(Map data) {
				Message message = new Message();
				message.obj = data; 
				message.what = 0;
				handler.sendMessage(message);
			}
		});
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void confirmDialog(Map data){
		if(data == null){
			EvnetApplication.ShowToast("无法连接服务器，请稍候再试");
		}else{
			// The reply must carry success; on false, tips is shown as the error text, and on
			// true, the same tips value is shown as the estimated fee.
			Boolean success = (Boolean)data.get("success");
			String strTips = (String)data.get("tips"); 
			if(!success){
				EvnetApplication.ShowToast(strTips);
				return;
			}
			long oneday = 24 * 60 *60 *1000;
			long onehour = 60 *60 *1000;
			long onemin = 60 *1000;
			// The span is split into whole days, hours and minutes, and seconds are dropped:
			// 90,061,000 ms gives 1 day, 1 hour, 1 minute. Zero parts are left out, so a span
			// under a minute shows only the prefix.
			long timespan = endDateTime.getTime() - startDateTime.getTime();
			long day = timespan / oneday;
			long hour = (timespan % oneday) / onehour;
			long min = (((timespan % oneday) % onehour) / onemin);
			String strTime = "本次预定的时间为";
			if(day > 0){
				strTime += "" + day + "天";
			}
			if(hour > 0){
				strTime += "" + hour + "小时";
			}
			if(min > 0){
				strTime += "" + min + "分钟";
			}
			String strPrice = "预计产生的费用为" + strTips + "元";
			  
			//提交确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(strTime + "\r\n" + strPrice);
			// OK sends the real order; Cancel only closes, leaving the selections in place for
			// another try.
			builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
			            	 	submitOrder();
			             }
			     });
             builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	                    //取消
	             }
             });
             // Not cancelable, so only the two buttons can close the quote.
             builder.setCancelable(false);
             builder.create();
             builder.show();
		}
	}
	
	/**
	 * Sends the same parameters as confirmOrder to the submit path; the reply comes back through
	 * the handler under what 1.
	 */
	protected void submitOrder(){
		Map params = new HashMap();
	    params.put("id", carInfo.getId());
	    params.put("uid", loginid);
	    params.put("start", startDateTime.getTime());
	    params.put("end", endDateTime.getTime());
	    params.put("avoid", avoid.getValue());
	    params.put("keyword", AppHelper.md5("" + carInfo.getId() + loginid + getKey()));
	    getJSON("/app/v1/order/submit{suffix}", params, new JSONCallback() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void execute(Map data) {
				Message message = new Message();
				message.obj = data; 
				message.what = 1;
				handler.sendMessage(message);
			}
		});
	}
	@SuppressWarnings("rawtypes")
	protected void submitDialog(Map data){
		if(data == null){
			EvnetApplication.ShowToast("无法连接服务器，请稍候再试");
			return;
		}
			// The server's tips text is shown as is, whatever its success flag says.
			String strTips = (String)data.get("tips");
			//提交确认框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(strTips);
			builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			             @Override
			             public void onClick(DialogInterface dialog, int which) {
			            	 
			             }
			     });
           builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	                     
	             }
           });
           builder.setCancelable(false);
           builder.create();
           builder.show();
	}
	@SuppressWarnings("rawtypes")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					confirmDialog((Map)msg.obj);
					break;
				case 1:
					submitDialog((Map)msg.obj);
					break;
				case 2: {
					Map map = (Map) msg.obj;
					ImageView imageView = (ImageView) map.get("imageView");
					imageView.setImageBitmap((Bitmap) map.get("bitmap"));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Redraws all three option rows from the fields, falling back to the prompt text when a value
	 * is null; it is called after each dialog choice.
	 */
	protected void updateDateTime(){
		if(startDateTime != null){
			startDateTimeText.setText("开始时间:" + AppHelper.date(startDateTime,"MM月dd日 HH点mm分"));
		}else{
			startDateTimeText.setText("开始时间:请选择");
		}
		
		if(endDateTime != null){
			endDateTimeText.setText("结束时间:" +  AppHelper.date(endDateTime,"MM月dd日 HH点mm分"));
		}else{
			endDateTimeText.setText("结束时间:请选择");
		}
		
		if(avoid != null ){
			avoidText.setText("责任免除:" +  avoid.getText());
		}else{
			avoidText.setText("责任免除:请选择");
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog builds each id once and caches it, which is why the start listener removes
		// the end dialog so that it gets rebuilt.
		Dialog dialog = null;
		switch (id) {
		case START_TIME_DIALOG:
			// The start picker opens at the current time.
			dialog = new DateTimeDialog(this,"请选择开始时间",new DateTimeDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(Date date) {
					startDateTime = date;
					// Picking a new start clears the end and drops the end dialog, so the end is
					// always chosen again after the current start.
					endDateTime = null;
					removeDialog(END_TIME_DIALOG);
					updateDateTime();
				}
			},new Date(),7,true);

			break;
		case END_TIME_DIALOG:
			// The end picker opens one hour after the chosen start, e.g. a 10:00 start opens at
			// 11:00; startDateTime is non-null here because the row click checks it first.
			dialog = new DateTimeDialog(this,"请选择结束时间",new DateTimeDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(Date date) {
					endDateTime = date;
					updateDateTime();
				}
			},new Date(startDateTime.getTime() + 60 * 60 * 1000),10,false);
			break;
		case AVOID_DIALOG:
		    // With no avoid options, no list is shown, avoid stays null, and the submit check
		    // keeps refusing the order.
		    if(carInfo.getAvoids().length> 0){
		    	String[] items = new String[carInfo.getAvoids().length];
		    	for(int i = 0;i<items.length;i++){
		    		items[i] = carInfo.getAvoids()[i].getText();
		    	}
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle("请选择");
		        builder.setIcon(android.R.drawable.ic_dialog_info);
		        // Picking a row stores both the option and its index, closes the list and
		        // refreshes the rows.
		        builder.setSingleChoiceItems(items,checkedindex,new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	avoid = carInfo.getAvoids()[which];
		                	checkedindex = which;
		                    dialog.dismiss(); 
		                    updateDateTime();
		                }
		         });
		         builder.setNegativeButton("取消", null);
		         builder.show();
		    }
			break;
		default:
		}
		return dialog;
	}
}
