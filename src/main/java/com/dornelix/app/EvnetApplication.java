/*
 * Sets up process-wide static state when the app starts. It stores the application context,
 * initializes the Baidu map manager, and starts a location request. The first non-null fix
 * replaces the default position and then stops the client. Static helpers read that position,
 * measure the distance to a branch, check connectivity, convert dp to px and post toasts through a
 * shared handler. Anything that calls getContext needs onCreate to have run first, because context
 * is null until then.
 */
package com.dornelix.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dornelix.entitys.Branch;
import com.dornelix.helper.AppHelper;

public class EvnetApplication extends Application {
	static Context context = null;
	public static BMapManager baiduMapManager=null;
	/**
	 * Default position in microdegrees (degrees times 1e6), used until the first location fix
	 * replaces it.
	 */
	public static GeoPoint myGeoPoint = new GeoPoint(30278458, 120173813);
	public static LocationClient mLocClient=null;
	public static BDLocation mLocation=new BDLocation();
	public static BDLocationListener mLocationListener=null;
	static EvnetApplication This=null;
	/**
	 * Message code 0 is the ordinal of MSGTYPE.ShowToast, so ShowToast messages show msg.obj as a
	 * centered toast; other codes are only passed on to the superclass.
	 */
	public static Handler uiHander= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 0:
				Toast mToast = Toast.makeText(getContext(),(String)msg.obj, 1000);
				mToast.setGravity(Gravity.CENTER,0,0);
				mToast.show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate() {
		super.onCreate();
		// The context is set before anything else because the listeners below and every static
		// helper reach it through getContext.
		context = getApplicationContext();
		This=this;
		baiduMapManager=new BMapManager(context);
		// The listener turns network error codes 2 and 3 and permission code 300 into long toasts;
		// any other code is ignored.
		baiduMapManager.init("YOUR_BAIDU_MAP_KEY", new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int iError) {
				if (iError == 2) {
					Toast.makeText(getContext().getApplicationContext(), "您的网络出错啦！",Toast.LENGTH_LONG).show();
				}
				else if (iError == 3) {
					Toast.makeText(getContext().getApplicationContext(), "输入正确的检索条件！",
							Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void onGetPermissionState(int iError) {
				if (iError == 300) {
					//授权Key错误：
					Toast.makeText(getContext().getApplicationContext(), 
							"请在 DemoApplication.java文件输入正确的授权Key！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mLocClient = new LocationClient( this );
        // The listener is stored in the static field in the same expression so onReceiveLocation
        // can unregister itself. On the first non-null fix, degrees become microdegrees (30.278458
        // becomes 30278458), and then the client is stopped, so only one fix is taken.
        mLocClient.registerLocationListener( mLocationListener=new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) {
				System.out.println("BDLocationListener ########################");
				if (location != null){
					 mLocation=location;
					 myGeoPoint = new GeoPoint((int)(location.getLatitude() * 1e6), (int)(location.getLongitude() *1e6));
					 AppHelper.trace("百度定位", location.getLatitude(), location.getLongitude());
					 mLocClient.unRegisterLocationListener(mLocationListener);
					 mLocClient.stop();	
				}
			}
			@Override
			public void onReceivePoi(BDLocation poiLocation) {}
        });
        LocationClientOption option = new LocationClientOption();
        option.setProdName("车纷享");
        option.setOpenGps(true);
        // Fixes come back as bd09ll coordinates, the same system that getBranchFromMeDistance
        // converts branch points into before measuring.
        option.setCoorType("bd09ll");
        // The span is 600000 ms, so requests repeat every ten minutes until the first fix stops
        // the client.
        option.setScanSpan(600000);
        mLocClient.setLocOption(option);
        mLocClient.start();
      
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. It returns false when the service or
	 * its network list is null.
	 */
	public static boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	public static GeoPoint getMyGeoPoint(){
		return myGeoPoint;
	}
	public static BDLocation getMyLocation(){
		return mLocation;
	}
	/**
	 * A branch keeps latitude in ypos and longitude in xpos. The point is converted from GCJ-02 to
	 * Baidu coordinates before DistanceUtil measures it against myGeoPoint.
	 */
	public static double getBranchFromMeDistance(Branch b){
		Double latitude=b.getYpos();
		Double longitude=b.getXpos();
		GeoPoint tGeo=new GeoPoint((int)(latitude*1e6), (int)(longitude*1e6));
		tGeo= CoordinateConvert.fromGcjToBaidu(tGeo);
		return DistanceUtil.getDistance(tGeo,EvnetApplication.myGeoPoint);
	}
	@Override
	public void onTerminate() {
		// Unregisters the location listener and stops the client, then stops the map manager
		// before destroying it.
		if(mLocClient!=null){
			mLocClient.unRegisterLocationListener(mLocationListener);
			mLocClient.stop();
		}
		if (baiduMapManager!=null) {
			baiduMapManager.stop();
			baiduMapManager.destroy();
		}
		super.onTerminate();
	}

	
	public static int Dip2Px(int val) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds half away from zero. At density 1.5, 3 gives 4.5 + 0.5 = 5, and -3 gives -4.5 -
		// 0.5 = -5.
		return (int) (val * density + (val >= 0 ? 0.5f : -0.5f));
	}
	public static Context getContext() {
		return context;
	}
	/**
	 * Handler cases match on ordinal, so ShowToast must stay first (ordinal 0) or the handler's
	 * case 0 stops matching.
	 */
	enum MSGTYPE{
		ShowToast
	}
	/**
	 * Sends the text through uiHander, so the toast is shown on that handler's thread rather than
	 * the caller's.
	 */
	public static void ShowToast(String val){
		Message msg=new Message();
		msg.what=MSGTYPE.ShowToast.ordinal();
		msg.obj=val;
		uiHander.sendMessage(msg);
	}
	/**
	 * Calls onTerminate on the instance saved in onCreate; This is null before then.
	 */
	public static void terminate(){
		This.onTerminate();
	}
}
