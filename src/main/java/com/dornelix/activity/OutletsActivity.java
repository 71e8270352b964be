/*
 * Shows a map centred on the user, with a marker for each branch and each scene, and keeps the
 * user's own location marker updated from a location client. onCreate builds the map, starts
 * location updates and fills one CustomItemizedOverlay with branches first, then scenes.
 * Alongside, it records in objects and ids which entity each marker index stands for. Tapping a
 * branch marker opens a popup leading to CarsActivity; tapping a scene opens PreviewActivity. A
 * non-zero "id" long extra makes onResume centre on that branch and stops location fixes from
 * moving the map.
 */
package com.dornelix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.entitys.Branch;
import com.dornelix.entitys.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class OutletsActivity extends BaseActivity {
	/**
	 * Shared popup overlay that any map tap hides when it is set.
	 */
	static PopupOverlay popupOverlay = null;

	MapView mMapView = null;
	MapController mMapController = null;

	MyLocationOverlay myLocationOverlay = null;
	LocationData locationData = null;

	/**
	 * Maps each marker index to the entity's position in its own list; objects holds the entity
	 * itself at that marker index.
	 */
	Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	List<Object> objects = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("网点预订");
		setNavigateBar("预订");
		setTitleRight(null, getResources().getDrawable(R.drawable.listicon), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OutletsActivity.this, IndexActivity.class);
				startActivity(intent);
			}
		});
		setContentView(R.layout.activity_outlets);

		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();
		mMapView.setLongClickable(true);
		mMapView.setBackgroundColor(SystemConfig.defaultBackColor);

		// Starts centred on the application's stored point at zoom 14, then animates to the stored
		// location further down.
		mMapController.setCenter(EvnetApplication.getMyGeoPoint());
		mMapController.setZoom(14);
		mMapController.enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		mMapView.regMapViewListener(EvnetApplication.baiduMapManager, new MKMapViewListener() {
			public void onMapMoveFinish() {
			}

			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mapPoiInfo != null) {
					String title = mapPoiInfo.strText;
					Toast.makeText(OutletsActivity.this, title, Toast.LENGTH_SHORT).show();
				}
			}

			public void onGetCurrentMap(final Bitmap b) {
			}

			public void onMapAnimationFinish() {
			}
		});


		// Fixes arrive in myListener; a scan span of 600000 ms means one fix every ten minutes, in
		// bd09ll coordinates.
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();

		option.setProdName("车纷享");
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(600000);

		mLocClient.setLocOption(option);
		mLocClient.start();

		// The own-location marker is seeded from the application's stored location so it has data
		// before myListener runs.
		myLocationOverlay = new MyLocationOverlay(mMapView);
		BDLocation location = EvnetApplication.getMyLocation();
		locationData = new LocationData();
		locationData.latitude = location.getLatitude();
		locationData.longitude = location.getLongitude();
		locationData.accuracy = location.getRadius();
		locationData.direction = location.getDerect();

		myLocationOverlay.setData(locationData);
		myLocationOverlay.enableCompass();
		mMapView.getOverlays().add(myLocationOverlay);
		mMapView.refresh();

		// 移动到当前位置
		mMapController.animateTo(new GeoPoint((int) (locationData.latitude * 1e6), (int) (locationData.longitude * 1e6)), mHandler.obtainMessage(1));
		mMapController.enableClick(true);

		// A null default marker is passed because every item sets its own branch or scene marker.
		CustomItemizedOverlay customItemizedOverlay = new CustomItemizedOverlay(null, this);
		Drawable branchMarker = getResources().getDrawable(R.drawable.icon_markc);

		// Degrees are scaled to integer microdegrees, e.g. latitude 39.915 becomes 39915000, then
		// converted from GCJ to Baidu coordinates; ypos serves as latitude and xpos as longitude.
		for (int i = 0; i < branchs.size(); i++) {
			Branch branch = branchs.get(i);
			Double lat = branch.getYpos();
			Double lon = branch.getXpos();
			GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			p = CoordinateConvert.fromGcjToBaidu(p);
			OverlayItem overlayItem = new OverlayItem(p, branch.getName().toString(), branch.getName().toString());
			overlayItem.setMarker(branchMarker);
			customItemizedOverlay.addItem(overlayItem);
			// Branches go in first, so a branch's marker index equals its position in branchs.
			ids.put(objects.size(), i);

			objects.add(branch);
		}

		Drawable sceneMarker = getResources().getDrawable(R.drawable.scene);

		for (int i = 0; i < scenes.size(); i++) {
			Scene scene = scenes.get(i);
			Double lat = scene.getYpos();
			Double lon = scene.getXpos();
			GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			p = CoordinateConvert.fromGcjToBaidu(p);
			OverlayItem overlayItem = new OverlayItem(p, scene.getName().toString(), scene.getName().toString());
			overlayItem.setMarker(sceneMarker);
			customItemizedOverlay.addItem(overlayItem);
			// Scenes follow, so with 3 branches and 2 scenes the scene markers are indices 3 and
			// 4, and ids maps them to 0 and 1.
			ids.put(objects.size(), i);

			objects.add(scene);
		}

		mMapView.getOverlays().add(customItemizedOverlay);
		mMapView.refresh();

		setLoading(false);
	}

	/**
	 * Serves only as the callback target of animateTo; it handles no message.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 定位监听函数，有更新位置的时候，刷新我的位置图层
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		// Copies each non-null fix into the shared locationData and redraws; the map follows the
		// user only when the intent carries no non-zero id.
		public void onReceiveLocation(BDLocation location) {
			System.out.println("BDLocationListener ########################");
			if (location != null) {

				locationData.latitude = location.getLatitude();
				locationData.longitude = location.getLongitude();
				locationData.accuracy = location.getRadius();
				locationData.direction = location.getDerect();

				// 更新定位图层
				myLocationOverlay.setData(locationData);

				// 更新图层数据执行刷新后生效
				mMapView.refresh();

				if (getIntent().getLongExtra("id", 0) == 0) {
					// 移动到当前位置
					mMapController.animateTo(new GeoPoint((int) (locationData.latitude * 1e6), (int) (locationData.longitude * 1e6)),
							mHandler.obtainMessage(1));
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	public BDNotifyListener mNotifyer = new BDNotifyListener() {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	};

	LocationClient mLocClient = null;

	@Override
	protected void onDestroy() {
		// Destroys the map view and stops location updates before the base teardown.
		mMapView.destroy();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Map view pause and resume are forwarded alongside the activity lifecycle.
		mMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		mMapView.onResume();

		// A non-zero id selects the branch with that id and centres on its converted position at
		// zoom 18; if no branch matches, the view stays as it was.
		long id = getIntent().getLongExtra("id", 0);
		if (id != 0) {
			Iterator<Branch> i = branchs.iterator();
			while (i.hasNext()) {
				Branch branch = i.next();
				if (branch.getId().longValue() == id) {

					Double lat = branch.getYpos();
					Double lon = branch.getXpos();
					GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
					p = CoordinateConvert.fromGcjToBaidu(p);
					mMapController.setCenter(p);
					mMapController.setZoom(18);
					break;
				}
			}
		}

		super.onResume();
	}

	/**
	 * Markers live in mOverlays; calling populate() after every add makes the base overlay re-read
	 * them through size() and createItem().
	 */
	class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		private LayoutInflater mInflater;
		private Context mContext;

		public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
			super(defaultMarker);
			mContext = context;
			mInflater = LayoutInflater.from(context);
			populate();
		}

		@Override
		protected OverlayItem createItem(int index) {
			return mOverlays.get(index);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(final int index) {
			Object object = objects.get(index);
			if (object != null) {
				if (object.getClass() == Branch.class) {
					// The popup shows the branch name and address, is 300 dip wide and centred on
					// the map; tapping it closes it and opens CarsActivity with the branch name
					// and id.
					LinearLayout llt = (LinearLayout) mInflater.inflate(R.layout.branch_bar, null);
					((TextView) llt.findViewById(R.id.name)).setText(branchs.get(index).getName().toString());
					((TextView) llt.findViewById(R.id.address)).setText(branchs.get(index).getAddress().toString());

					final PopupWindow popupWindow = new PopupWindow(mContext);
					popupWindow.setWidth(EvnetApplication.Dip2Px(300));
					popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
					popupWindow.setContentView(llt);
					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					popupWindow.setFocusable(true);
					popupWindow.setOutsideTouchable(true);
					popupWindow.showAtLocation((View) findViewById(R.id.mapview), Gravity.CENTER, 0, 0);

					llt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							popupWindow.dismiss();

							Intent intent = new Intent(OutletsActivity.this, CarsActivity.class);
							intent.putExtra("name", branchs.get(index).getName());
							intent.putExtra("id", branchs.get(index).getId());
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(OutletsActivity.this, PreviewActivity.class);
					intent.putExtra("index", ids.get(index));
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (popupOverlay != null) {
				popupOverlay.hidePop();
			}
			super.onTap(pt, mMapView);
			return false;
		}

		public void addItem(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}
	}
}
