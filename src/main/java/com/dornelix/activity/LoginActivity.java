/*
 * Shows the login screen, filling in the last saved username from the "system" preferences. Submit
 * checks for blank fields, then calls the login endpoint on a new thread. On success it stores
 * outlets and location in BaseActivity, saves the username and user id, sets BaseActivity.loginid,
 * opens IndexActivity and finishes. A refusal shows the server's tips, and any exception shows a
 * connection message.
 */
package com.dornelix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.entitys.Branch;
import com.dornelix.service.HttpDataService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_login);
		SharedPreferences sp = this.getSharedPreferences("system",Context.MODE_PRIVATE) ;	
		((TextView)this.findViewById(R.id.username)).setText( sp.getString( SystemConfig.USERNAME, "")) ;
		this.findViewById(R.id.submit).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit :
			final String username = ((TextView)this.findViewById(R.id.username)).getText().toString() ;
			final String password = ((TextView)this.findViewById(R.id.password)).getText().toString() ;
			// Trim is used only for this check; the untrimmed text is sent.
			if ( username.trim().equals("") ) {
				EvnetApplication.ShowToast("请输入用户名") ;
			}
			else if ( password.trim().equals("") ) {
				EvnetApplication.ShowToast("请输入密码") ;
			}
			else {
				// The network call runs off the main thread; ShowToast and startActivity are
				// called from this thread.
				new Thread(){
					public void run() {
						try {
							Map<String,Object> params = new HashMap<String,Object>() ;
							params.put("username", username) ;
							params.put("password", password) ;
							// A missing "data" entry throws here, and the catch shows the
							// connection message.
							Map data = (Map)HttpDataService.getData( "/app/v1/login.in{suffix}", params ).get("data") ;
							Boolean success = (Boolean) data.get("success") ;
							// A missing success flag counts as failure.
							if ( success != null && success ) {
								Object mOutlets = data.get("outlets") ;
								if ( mOutlets != null ) {
									BaseActivity.setOutlets( (Map<String , List<Branch>>) mOutlets ) ;
								}
								String strLocation = (String) data.get("location") ;
								// A blank location keeps whatever location was set before.
								if ( strLocation !=null && !strLocation.trim().equals("")  ) {
									BaseActivity.setLocation( strLocation);
								}
								
								// Accepts a number or a numeric string. A missing or bad value
								// throws before anything is saved.
								long userid = Long.parseLong( data.get("userid").toString() ) ;
								
								SharedPreferences sp = LoginActivity.this.getSharedPreferences("system",Context.MODE_PRIVATE) ;
								SharedPreferences.Editor editor = sp.edit() ;
								editor.putString( SystemConfig.USERNAME, username) ;
								editor.putLong( SystemConfig.LOGINID, userid) ;
								editor.commit() ; 
								
								BaseActivity. loginid = userid ;
								
								Intent mainIntent = new Intent() ;
								mainIntent.setClass(LoginActivity.this, IndexActivity.class) ;
								// Marks the new activity to start in a new task.
								mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
								LoginActivity.this.startActivity(mainIntent) ;
								LoginActivity.this.finish() ;				
							}
							else {
								EvnetApplication.ShowToast( data.get("tips").toString()) ;
							}
						} catch (Exception e) {
							e.printStackTrace(); 
							EvnetApplication.ShowToast("无法连接到服务器") ; 
						}
					}
				}.start() ;
			}
		break ;
		}
	}
}
