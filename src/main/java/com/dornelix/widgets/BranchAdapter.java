/*
 * Builds the rows of a list of branches. Each row shows a branch's name, address and distance, one
 * icon per rented car and one per free car, and two touch areas: one opens the branch detail
 * screen and the other opens the branch's car list. Rows are inflated once per branch ID and kept
 * in the views map, so returning to a branch gives back the same View object. setDatas swaps in a
 * new list and empties that map. The handler is bound to the thread that creates the adapter, and
 * it sets a bitmap on an ImageView when it gets a message with what 0.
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

import com.dornelix.activity.CarsActivity;
import com.dornelix.activity.OutletsActivity;
import com.dornelix.activity.R;
import com.dornelix.entitys.Branch;
import com.dornelix.helper.DrawableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网点列表数据适配器
 * 
 *
 */
public class BranchAdapter extends BaseAdapter {

	//Branch集合对象
	List<Branch> branchs = new ArrayList<Branch>();
	
	//views集合
	Map<Long, View> views = new HashMap<Long, View>();
	
	/**
	 * 创建Handler
	 * 处理异步消息
	 */
	Handler uiHander = new Handler(){
		// Messages with what 0 carry a map with the keys imageView and bitmap, and handling them
		// here runs setImageBitmap on the handler's thread.
		@Override
		public void handleMessage(Message msg) {		
			switch (msg.what) {
			
			//图片
			case 0:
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
		public TextView address;  //地址
		public TextView name;  //名称
		public TextView distance; //距离
		public LinearLayout clicker;  //点击响应
		public LinearLayout position; //网点位置按钮
		public LinearLayout cars; //车辆信息
	}
	
	private LayoutInflater mInflater;
	private Context context;
	public BranchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// The row count follows the current list, and getView indexes into the same list, so
		// position must stay below this size.
		return branchs.size();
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
		
		//按网点ID缓存的视图
		View view = views.get(branchs.get(position).getId());
		
		// Rows are built once per branch ID and cached; convertView is not used. setDatas clears
		// the cache, so rows are built again from the values it supplies.
		if (view == null) {
			holder = new ViewHandle();
			
			// Because no parent is given, the layout_ attributes of the row's root element are
			// ignored.
			view = mInflater.inflate(R.layout.item_branch, null);
			holder.image = (ImageView) view.findViewById(R.id.image);
			holder.address = (TextView) view.findViewById(R.id.address);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.distance = (TextView) view.findViewById(R.id.distance);
			holder.clicker = (LinearLayout) view.findViewById(R.id.clicker);
			holder.position = (LinearLayout) view.findViewById(R.id.position);
			holder.cars = (LinearLayout) view.findViewById(R.id.cars);
			
			// The branch is final so that the click listeners below capture this branch and not
			// whatever sits at position later.
			final Branch branch = branchs.get(position);
	        
	        //设置ID
	        view.setId(branch.getId().intValue());
	        
	        //查看网点信息
	        holder.position.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//显示网点详情
					Intent intent = new Intent(context, OutletsActivity.class);
					intent.putExtra("id", branch.getId());
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is
					// not an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
	        
	        //查看网点下所有车辆
	        holder.clicker.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//显示该网点下车辆列表
					Intent intent = new Intent(context, CarsActivity.class);
					intent.putExtra("id", branch.getId());
					intent.putExtra("name", branch.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
	        
	        holder.address.setText(branch.getAddress());
			holder.name.setText(branch.getName());
			long distance = branch.getDistance();
			// Distances are in metres. Values above 1000 are shown as whole kilometres through
			// integer division, so 2500 shows as 2公里 and exactly 1000 stays 1000米.
			holder.distance.setText(distance > 1000 ? (distance / 1000) +"公里" : distance + "米");
			
			//填充车辆信息
			int i = 0;
			// One icon per rented car, then one per free car: rented 1 and unrent 2 gives 1 and 2.
			for(i = 0; i < branch.getRented(); i++)
			{
				ImageView imageView = new ImageView(context);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.rented));
				holder.cars.addView(imageView);
			}
			
			for(i = 0; i < branch.getUnrent(); i++)
			{
				ImageView imageView = new ImageView(context);
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.unrent));
				holder.cars.addView(imageView);
			}
	        
			holder.clicker.setBackgroundDrawable(DrawableHelper.getStateListDrawable());
        
	        // The view is cached under the same branch ID used for the lookup above, so the next
	        // call for this branch returns it without rebuilding.
	        views.put(branchs.get(position).getId(), view);
		}
		return view;
	}
	
	public void setDatas(List<Branch> branchs)
	{
		// The list is kept by reference, not copied; the rows are built again from it.
		this.branchs = branchs;
		views.clear();
	}
}
