/*
 * Lists the cars for one place, chosen by the id and name extras of the intent. onCreate wires a
 * ListView to a CarAdapter, and onResume calls loadData. loadData fetches cars on a worker thread
 * only when the id has changed. The callback hands the results to uiHander, so the list or the
 * no-data view is updated on the UI thread.
 */
package com.dornelix.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.entitys.CarInfo;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.JSONCallback;
import com.dornelix.widgets.CarAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

 /**
 * 某一地区的所有车辆的展示页面
 */
public class CarsActivity extends BaseActivity {
	
	ListView listview = null;
	CarAdapter carAdapter = null;
	/**
	 * Id of the last load. It starts at -1, the same as the default for a missing id extra, so an
	 * intent without an id never loads.
	 */
	long lastId = -1;
	
	Handler uiHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://刷新数据
				carAdapter.notifyDataSetChanged();
				break;
			case 1://没有数据时
				setNoData();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 数据加载 - id 改变时才重新加载
	 */
	public void loadData(){
		// Example: the first resume with id 7 loads. Coming back with id 7 again skips the
		// request, and a new intent with id 9 reloads.
		if (getIntent().getLongExtra("id", -1) != lastId){
			lastId = getIntent().getLongExtra("id", -1);
			setTitle(getIntent().getStringExtra("name"));
			carAdapter.setDatas(new ArrayList<CarInfo>());
			middleFrame.removeView(nodata);
			Map params = new HashMap();
			params.put("id", getIntent().getLongExtra("id", -1));
			params.put("uid", loginid);
			getJSON("/app/v1/cars{suffix}", params, new JSONCallback() {
				@Override
				public void execute(Map data) {
					if (data == null || data.get("list") == null){
						EvnetApplication.ShowToast("无法获取数据，请稍候再试");
					}else{
						List<Map> datas = (List<Map>) data.get("list");
						List<CarInfo> cars = new ArrayList<CarInfo>();
						for (Map map : datas){
							CarInfo carInfo = AppHelper.convertMapToObject(map, CarInfo.class);
							cars.add(carInfo);
						}
						// Updates the shared static admin flag only when the response carries one.
						if (data.get("admin") != null){
							bAdmin = (Boolean) data.get("admin");
						}
						if (cars.isEmpty()){
							uiHander.sendEmptyMessage(1);
							return;
						}
						carAdapter.setDatas(cars);
						uiHander.sendEmptyMessage(0);
					}
				}
			});
			
			setLoading(false);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars);
		setTitleLeft("返回", null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setNavigateBar("预订");
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		carAdapter = new CarAdapter(this);
		listview.setAdapter(carAdapter);
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so the next onResume reads the new id.
    	setIntent(intent);
    }
	
    @Override
    protected void onResume() {
    	loadData();
    	super.onResume();
    }
}
