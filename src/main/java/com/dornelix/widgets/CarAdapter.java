/*
 * Builds the rows of a list of cars. Each row shows the plate number, the model, the day and hour
 * prices, and a time bar of the car's times, plus a touch area that opens the booking screen with
 * the whole CarInfo. Rows are inflated once per car ID and kept in the views map. setDatas only
 * replaces the list, so an ID seen before keeps the row first built for it. Each new row starts a
 * thread that downloads the car image and hands it to uiHander, which sets it on the thread that
 * created the adapter.
 */
package com.dornelix.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornelix.activity.R;
import com.dornelix.activity.ReserveActivity;
import com.dornelix.entitys.CarInfo;
import com.dornelix.helper.AppHelper;
import com.dornelix.helper.DrawableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆列表数据适配器
 * 
 *
 */
public class CarAdapter extends BaseAdapter {

	//CarInfo集合对象
	List<CarInfo> cars = new ArrayList<CarInfo>();
	
	//views集合
	Map<Long, View> views = new HashMap<Long, View>();
	
	/**
	 * 创建Handler
	 * 处理异步消息
	 */
	Handler uiHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			
			//图片
			case 0:
				// The map carries the target ImageView and the downloaded bitmap, and it is built
				// by the thread started in getView.
				Map<String, Object> temp = (Map<String, Object>)msg.obj;
				((ImageView)temp.get("imageView")).setImageBitmap((Bitmap)temp.get("bitmap"));
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * ViewHandle用于处理列表中元素获取
	 *
	 */
	public final class ViewHandle {
		public ImageView image;  //封面
		public TextView number;  //车牌号
		public TextView price; //价格
		public TextView title; //车辆型号
		public TimeFrameView timeframe; //时间轴
		public LinearLayout clicker;  //点击响应
		public LinearLayout backer; //按钮
	}
	
	private LayoutInflater mInflater;
	private Context context;
	public CarAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return cars.size();
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle holder = null;
		
		//按车辆ID缓存的视图
		View view = views.get(cars.get(position).getId());
		
		if (view == null) {
			holder = new ViewHandle();
			
			view = mInflater.inflate(R.layout.item_car, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.price = (TextView) view.findViewById(R.id.price);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.timeframe = (TimeFrameView) view.findViewById(R.id.timeframe);
			holder.clicker = (LinearLayout) view.findViewById(R.id.clicker);
			holder.backer = (LinearLayout) view.findViewById(R.id.backer);
			
			final CarInfo carInfo = cars.get(position);
	        final ImageView fImageView = holder.image;  //避免匿名内部使用非final类型的对象问题
	        
	        //设置ID
	        view.setId(carInfo.getId().intValue());
	        
	        // One download thread is started per built row, and cached rows start none. The bitmap
	        // is passed through uiHander instead of being set here, because Android views may only
	        // be changed on the UI thread.
	        new Thread(){
	        	public void run() {
	        		Bitmap car_bitmap = AppHelper.getBitmapFromUrl(carInfo.getImage());
	        		// A null bitmap posts nothing, and the image keeps whatever the layout gave
	        		// it.
	        		if(car_bitmap != null){
		        		Message message = new Message();
			        	message.what = 0;
			        	Map<String, Object> temp = new HashMap<String, Object>();
			        	temp.put("imageView", fImageView);
			        	temp.put("bitmap", car_bitmap);
			        	message.obj = temp;
			        	uiHander.sendMessage(message);
	        		}
	        	};
	        }.start();
	        
	        holder.number.setText(carInfo.getNumber());
	        // For example, a day price of 200 and an hour price of 30 give 200元/天 30元/小时.
	        holder.price.setText(carInfo.getDayPrice() +"元/天 "+ carInfo.getHourPrice() +"元/小时");
	        holder.title.setText(carInfo.getModel());
	        
	        //预约车辆
	        holder.clicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//进入车辆预约页面
					Intent intent = new Intent(context, ReserveActivity.class);
					intent.putExtra("carInfo", carInfo);
					// NEW_TASK lets the start work from a context that is not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
	        
	     
	        holder.title.setFocusable(true);
	        
	        //显示出租/空闲时间轴
	        holder.timeframe.setTime(carInfo.getTimes());
	        System.out.println("时间轴 - "+ carInfo.getNumber());
	        
			holder.clicker.setBackgroundDrawable(DrawableHelper.getStateListDrawable());
	        
	        // The view is cached by car ID. This class never clears the map, so later calls for
	        // this ID return this view even after setDatas.
	        views.put(cars.get(position).getId(), view);
		}
		return view;
	}
	
	public void setDatas(List<CarInfo> carInfos)
	{
		// The list is held by reference, and getCount and getView read it directly.
		this.cars = carInfos;
	}
}
