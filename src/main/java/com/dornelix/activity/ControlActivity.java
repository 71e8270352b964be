/*
 * Shows one order's car and sends remote commands for it. Lock, unlock, sound and return each post
 * uid, oid and a type code to the remote endpoint and toast the server's "tips" text. Reorder
 * first opens a date-time dialog; the chosen end time is posted to the reorder endpoint, and the
 * reply travels through uiHander so that submitDialog shows it in an alert. onCreate must load
 * order from the intent before any button or the dialog reads it.
 */
package com.dornelix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.Order;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.JSONCallback;
import com.dornelix.widgets.DateTimeDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ControlActivity extends BaseActivity {
	/**
	 * Passed to showDialog by the reorder button and matched again in onCreateDialog.
	 */
	private final static int END_TIME_DIALOG = 1 ;
	/**
	 * Null until the dialog listener stores the picked time, which it does just before calling
	 * doReOrder.
	 */
	Date endDateTime = null ;
	Order order = null ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState ) ;
		this.setContentView(R.layout.activity_control);
		setNavigateBar("订单") ;
		this.setTitleLeft("返回", null, new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.finish() ;
			}		
		});
		// The launching intent must carry a serialized Order under "order"; without it order is
		// null and the next line throws.
		order = (Order)this.getIntent().getSerializableExtra("order") ;
		this.setTitle("订单车辆控制");
		((TextView)this.findViewById(R.id.textView1)).setText("订单" + order.id + "  车辆" + order.carNumber) ;
		this.findViewById(R.id.lock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.closeDoor( order.id ); 
			}		
		});
		this.findViewById(R.id.key).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.openDoor( order.id ); 
			}		
		});
		this.findViewById(R.id.reorder).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Android builds a managed dialog once and reuses it, so the default time in
				// onCreateDialog is computed only on the first press.
				ControlActivity.this.showDialog(END_TIME_DIALOG);
			}		
		});
		this.findViewById(R.id.sound).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.playSound(order.id);
			}		
		});
		this.findViewById(R.id.ret).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ControlActivity.this.retOrder(order.id);
			}		
		});
		this.setLoading(false);
	}
	
	@Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        switch ( id ) {
        case END_TIME_DIALOG :
        	// defaults to 20 minutes after the current order end
        	dialog = new DateTimeDialog(this, "请选择结束时间", new DateTimeDialog.OnDateTimeSetListener() {
				@Override
				public void onDateSet(Date date) {
					// Stored first because doReOrder reads the end time from this field, not from
					// a parameter.
					ControlActivity.this.endDateTime = date;
					ControlActivity.this.doReOrder() ;
				}
			}, new Date( order.finish.getTime() + 20 * 60 * 1000 ) , 10, true ) ;
        	break;
        }
        return dialog ;
    }
	
	/**
	 * Sends the order id, user id and new end time in milliseconds. The server's reply map, or
	 * null, is wrapped in a Message for uiHander.
	 */
	protected void doReOrder() {
		Map<String,Object> params = new HashMap<String,Object>() ;
		params.put("id", this.order.id ) ;
		params.put("uid", this.loginid ) ;
		params.put("end", this.endDateTime.getTime() );
		// The leading "" makes the + operators join text rather than add numbers. For example,
		// order id 12 and login id 7 hash "127" followed by the key.
		params.put("keyword", AppHelper.md5(""+ this.order.id + this.loginid + this.getKey()) ) ;
		this.getJSON( "/app/v1/order/reorder{suffix}",  params , new JSONCallback(){
			public void execute( Map data ) {
				Message message = new Message() ;
				message.obj = data ;
				// 2 is the only code that uiHander acts on.
				message.what = 2 ;
				uiHander.sendMessage(message) ;
			}
		} ) ;
	}
	
	/**
	 * The remote endpoint tells commands apart only by type: 0 here, 1 in closeDoor, 2 in
	 * playSound and 3 in retOrder.
	 */
	protected void openDoor( Long orderId ) {
		Map<String,Object> params = new HashMap<String,Object>() ;
		params.put("uid", this.loginid) ;
		params.put("oid", orderId) ;
		params.put("type", 0 ) ;
		this.getJSON( "/app/v1/remote{suffix}", params ,  new JSONCallback(){
			public void execute( Map data ) {
				// The server's "tips" text is the feedback shown for the command; a null result
				// shows the connection message, as OrderActivity does.
				EvnetApplication.ShowToast( data == null ? "无法连接服务器，请稍候再试" : (String) data.get("tips")) ;
			}
		} ) ;
	}
	
	/**
	 * Same request and reply handling as openDoor, with type 1.
	 */
	protected void closeDoor( Long orderId ) {
		Map<String,Object> params = new HashMap<String,Object>() ;
		params.put("uid", this.loginid) ;
		params.put("oid", orderId) ;
		params.put("type", 1 ) ;
		this.getJSON( "/app/v1/remote{suffix}", params ,  new JSONCallback(){
			public void execute( Map data ) {
				EvnetApplication.ShowToast( data == null ? "无法连接服务器，请稍候再试" : (String) data.get("tips")) ;
			}
		} ) ;
	}
	
	/**
	 * Same as openDoor, with type 2.
	 */
	protected void playSound( Long orderId ) {
		Map<String,Object> params = new HashMap<String,Object>() ;
		params.put("uid", this.loginid) ;
		params.put("oid", orderId) ;
		params.put("type", 2 ) ;
		this.getJSON( "/app/v1/remote{suffix}", params ,  new JSONCallback(){
			public void execute( Map data ) {
				EvnetApplication.ShowToast( data == null ? "无法连接服务器，请稍候再试" : (String) data.get("tips")) ;
			}
		} ) ;
	}
	
	/**
	 * Same as openDoor, with type 3.
	 */
	protected void retOrder( Long orderId ) {
		Map<String,Object> params = new HashMap<String,Object>() ;
		params.put("uid", this.loginid) ;
		params.put("oid", orderId) ;
		params.put("type", 3 ) ;
		this.getJSON( "/app/v1/remote{suffix}", params ,  new JSONCallback(){
			public void execute( Map data ) {
				EvnetApplication.ShowToast( data == null ? "无法连接服务器，请稍候再试" : (String) data.get("tips")) ;
			}
		} ) ;
	}
	
	/**
	 * Created by a no-argument Handler during construction on the main thread, so it is bound to
	 * the main looper and submitDialog runs there.
	 */
	Handler uiHander = new Handler() {
		public void handleMessage( Message message) {
			switch( message.what ) {
			case 2 :
				ControlActivity.this.submitDialog( (Map) message.obj );
				break ;
			}
			super.handleMessage(message);
	    }
	};
	
	/**
	 * A null reply shows the connection message; otherwise the "tips" text is shown. Both buttons
	 * only close the dialog.
	 */
	protected void submitDialog( Map data ) {
		String s = null ; 
		if ( data == null ) {
			s = "无法连接服务器，请稍候再试" ;
		}
		else {
			s = (String) data.get("tips") ;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder( this ) ;
    	builder.setTitle(null);
    	builder.setMessage( s );
    	builder.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {  
            	
            }  
        });  
    	builder.setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {
            	
            }  
        });  
    	// With back-key cancel turned off, the user must close the dialog with OK or Cancel.
    	builder.setCancelable(false);
        builder.create();  
        builder.show() ;
	}
}
