/*
 * Shows the signed-in user's account. onCreate requests the account data for loginid on a worker
 * thread. The callback turns the returned map into an Account and signals uiHander, and createUI
 * then fills the layout's views from that object on the UI thread.
 */
package com.dornelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.Account;
import com.dornelix.helper.AppHelper;
import com.dornelix.helper.ViewRenderHelper;
import com.dornelix.service.JSONCallback;

import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity{
	
	Account account = null;
	
	/**
	 * Hides BaseActivity's uiHander field. The request callback sends message 0 only after account
	 * has been set, so createUI always has data to render.
	 */
	Handler uiHander = new Handler(){
		public void handleMessage(android.os.Message msg){
			switch (msg.what) {
			case 0://创建ui
				createUI();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		setNavigateBar("帐户");
		setTitle("我的帐户");
		
		Map params = new HashMap();
		params.put("uid", loginid);
		getJSON("/app/v1/account{suffix}", params, new JSONCallback() {
			@Override
			public void execute(Map data) {
				if (data == null){
					EvnetApplication.ShowToast("无法获取数据，请稍候再试");
				}else{
					account = AppHelper.convertMapToObject(data, Account.class);
					uiHander.sendEmptyMessage(0);
				}
			}
		});
		
		setLoading(false);
	}

	protected void createUI() {
		ViewRenderHelper.Render(getWindow().getDecorView(), account);
	}

}
