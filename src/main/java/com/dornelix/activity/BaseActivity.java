/*
 * Base screen for the app's activities. onCreate builds a shared frame: a title row, a middle area
 * that stacks the body, a loading indicator and two edge shadows, and a bottom navigation row. The
 * setContentView overrides then put each subclass layout into the body. Static fields hold state
 * shared by all screens, such as the login id, the request key, branch and scene lists, and the
 * live activities that exit closes. getJSON runs requests on worker threads, retries once and
 * drives the loading indicator through loadingHander. An update URL in the launching intent leads,
 * through uiHander, to a confirm dialog, a download, a signature check and the installer.
 */
package com.dornelix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.entitys.ActionCallback;
import com.dornelix.entitys.Branch;
import com.dornelix.entitys.Scene;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.ErrorCallback;
import com.dornelix.service.HttpDataService;
import com.dornelix.service.JSONCallback;
import com.dornelix.service.VersionUpdateSerive;
import com.dornelix.widgets.DefaultLoading;
import com.dornelix.widgets.DefaultNavigateBar;
import com.dornelix.widgets.DefaultNoData;
import com.dornelix.widgets.DefaultTitleBar;
import com.dornelix.widgets.ShadowFrame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 统一页面基类
 */
public class BaseActivity extends Activity{
	
	/**
	 * The ordinals are the what values uiHander switches on: UPDATE is 0 and RUNUPDATE is 1.
	 * Reordering the constants changes which case runs.
	 */
	enum MSGTYPE{
		UPDATE,
		RUNUPDATE,
	}
	
	static String indexUrl = ""; // 首页URL地址
	public static List<String> indexImages = new ArrayList<String>(); // 首页图片地址
	/**
	 * Keyed by the string form of the server's keys; each value is the Branch list that setOutlets
	 * built for that key.
	 */
	public static Map<String, List<Branch>> outlets = new HashMap<String, List<Branch>>(); // 出租点
	/**
	 * Flat list that setOutlets keeps in step with the lists held in outlets.
	 */
	public static List<Branch> branchs = new ArrayList<Branch>(); // 分店
	public static List<Scene> scenes = new ArrayList<Scene>(); // 寄取车场景
	public static String location = ""; // 取车地点
	static Long loginid = null; // 登录用户id
	static Boolean bAdmin = false; // 是否是管理员
	static String key = null; // 请求密匙
	/**
	 * Set in onResume, so it refers to the most recently resumed screen.
	 */
	static Activity current = null; // 当前活视图
	
	public static int defaultBackgroundColor = Color.parseColor("#ededef"); // 默认背景颜色
	
	public LinearLayout titleFrame = null; // 除状态栏外的顶部包裹, 一般默认为标题栏
	public RelativeLayout middleFrame = null; // 中间部分的正在处理的包裹
	public LinearLayout bodyFrame = null; // 主内容的包裹
	public LinearLayout naviFrame = null; // 底部的包裹, 一般默认为导航栏
	View titleBar = null; // 标题栏, 可以在每个页面使用setTitleBar 自己设定
	View loading = null; // 提示在加载的进度条
	DefaultNavigateBar navigateBar = null; // 默认导航栏
	public LinearLayout shadowFrameTop = null; // 顶部阴影版
	public LinearLayout shadowFrameBottom = null; // 底部阴影版
	View nodata = null; // 无数据
	
	/**
	 * Live instances in creation order. onCreate adds them, finish removes them, and exit finishes
	 * them from the front.
	 */
	static List<BaseActivity> activitys = new ArrayList<BaseActivity>(); // 所有的Activty
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The indexOf guard keeps an instance from being listed twice.
		if (activitys.indexOf(this) == -1){
			activitys.add(this);
		}
		
		// An update URL passed by the starter of this screen triggers the update dialog. The
		// message is queued, so the dialog appears only after onCreate has finished.
		String updateUrl = getIntent().getStringExtra(SystemConfig.UPDATE_URL);
		if (updateUrl != null){
			System.out.println("有最新程序可升级 - " + updateUrl);
			Message message = new Message();
			message.what = MSGTYPE.UPDATE.ordinal();
			message.obj = updateUrl;
			uiHander.sendMessage(message);
		}
		
		LinearLayout frameLayout = new LinearLayout(this);
		frameLayout.setOrientation(LinearLayout.VERTICAL);
		
		titleFrame = new LinearLayout(this);
		titleFrame.setOrientation(LinearLayout.VERTICAL);
		frameLayout.addView(titleFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		middleFrame = new RelativeLayout(this);
		// Weight 1.0 makes the middle area take the height left over by the title and navigation
		// rows.
		frameLayout.addView(middleFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		
		bodyFrame = new LinearLayout(this);
		bodyFrame.setBackgroundColor(getResources().getColor(R.color.defaultBackgroundColor));
		middleFrame.addView(bodyFrame, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
		loading = new DefaultLoading(this);
		// Added after bodyFrame, so the RelativeLayout draws the loading view over the body. The
		// shadows added next are drawn above both.
		middleFrame.addView(loading);
		
		/** 顶部阴影版 */
		shadowFrameTop = new ShadowFrame(this, ShadowFrame.Type.TOP);
		// Each shadow strip is 5dp tall and pinned to the top or bottom edge of the middle area.
		RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, EvnetApplication.Dip2Px(5));
		lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		middleFrame.addView(shadowFrameTop, lp0);
		
		/** 底部阴影版 */
		shadowFrameBottom = new ShadowFrame(this, ShadowFrame.Type.BOTTOM);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, EvnetApplication.Dip2Px(5));
		lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		middleFrame.addView(shadowFrameBottom, lp1);
		
		
		naviFrame = new LinearLayout(this);
		naviFrame.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(naviFrame, lp);
		
		titleBar = new DefaultTitleBar(this);
		titleFrame.addView(titleBar);
		// Pushes the activity's current title into the new DefaultTitleBar through the setTitle
		// override below.
		setTitle(getTitle());
		
		// Subclasses pass one of these labels to setNavigateBar to mark their own tab as focused.
		navigateBar = new DefaultNavigateBar(this);
		navigateBar.addItem("预订", getResources().getDrawable(R.drawable.car_default),
				getResources().getDrawable(R.drawable.car_focus), new Intent(this, IndexActivity.class));
		navigateBar.addItem("订单", getResources().getDrawable(R.drawable.order_default),
				getResources().getDrawable(R.drawable.order_focus), new Intent(this, OrderActivity.class));
		navigateBar.addItem("帐户", getResources().getDrawable(R.drawable.account_default),
				getResources().getDrawable(R.drawable.account_focus), new Intent(this, AccountActivity.class));
		navigateBar.addItem("设置", getResources().getDrawable(R.drawable.set_default),
				getResources().getDrawable(R.drawable.set_focus), new Intent(this, SettingActivity.class));
		naviFrame.addView(navigateBar);
		
		// Calls the superclass directly, because this class's own overloads would place the frame
		// inside its own bodyFrame.
		super.setContentView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 设置导航栏 - name 为 null 表示删除整个导航栏
	 * @param name
	 */
	public void setNavigateBar(String name){
		if (name == null){
			naviFrame.removeAllViews();
		}else{
			navigateBar.setFocus(name);
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Subclasses must call this after super.onCreate, since bodyFrame is created there. The
		// layout is inflated without a parent and then fills the body.
		bodyFrame.removeAllViews();
		View view = getLayoutInflater().inflate(layoutResID, null);
		bodyFrame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public void addContentView(View view, android.view.ViewGroup.LayoutParams params) {
		// Unlike the setContentView overloads, this keeps the existing body children. It ignores
		// the given params and makes the view fill the body.
		bodyFrame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/**
	 * 替代 setContentView 将内容放入主内容的包裹
	 * @param view
	 * @param params
	 */
	@Override
	public void setContentView(View view,
			android.view.ViewGroup.LayoutParams params) {
		bodyFrame.removeAllViews();
		bodyFrame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public void setContentView(View view) {
		bodyFrame.removeAllViews();
		bodyFrame.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	/*
	 * 取得顶部Title的View
	 * */
	public View getTitleBar(){
		return titleBar;
	}
	
	/**
	 * 自定义顶部Title的View
	 * @param view
	 */
	public void setTitleBar(View view){
		// Passing null leaves the title row empty; setTitle, setTitleLeft and setTitleRight then
		// do nothing.
		titleFrame.removeAllViews();
		if (view != null){
			titleFrame.addView(view);
		}
		this.titleBar = view;
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		View titleBar = getTitleBar();
		// Matches the exact class only, so a subclass of DefaultTitleBar or a custom bar set
		// through setTitleBar is left untouched.
		if (titleBar != null && titleBar.getClass() == DefaultTitleBar.class){
			((DefaultTitleBar) titleBar).setTitle(title);
		}
	}
	
	/**
	 * 针对使用系统titlebar的用同一函数设置左侧按钮动作
	 */
	public void setTitleLeft(String title, Drawable drawable, final View.OnClickListener listener){
		View titleBar = getTitleBar();
		if (titleBar != null && titleBar.getClass() == DefaultTitleBar.class){
			((DefaultTitleBar) titleBar).setLeft(new ActionCallback(title, drawable) {
				@Override
				public void callback() {
					// The listener is called with a null View, so it must not rely on its
					// argument.
					listener.onClick(null);
				}
			});
		}
	}
	
	/**
	 * 针对使用系统titlebar的用同一函数设置右侧按钮动作
	 */
	public void setTitleRight(String title, Drawable drawable, final View.OnClickListener listener){
		View titleBar = getTitleBar();
		if (titleBar != null && titleBar.getClass() == DefaultTitleBar.class){
			((DefaultTitleBar) titleBar).setRight(new ActionCallback(title, drawable) {
				@Override
				public void callback() {
					listener.onClick(null);
				}
			});
		}
	}
	
    /**
     * Worker threads post here because the loading view may only be changed on the UI thread.
     * Message 1 shows it, 0 hides it, and any other value is ignored.
     */
    Handler loadingHander = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch (msg.what) {
			case 0:
				setLoading(false);
				break;
			case 1:
				setLoading(true);
				break;
			}
    		super.handleMessage(msg);
    	};
    };
    
	/**
	 * 设置是否显示进度加载条
	 * @param bShow
	 */
	public void setLoading(Boolean bShow){
		loading.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	public void setNoData(){
		// Adds a new no-data view over the middle area. nodata keeps a reference to it so callers
		// can remove it later.
		nodata = new DefaultNoData(this);
		middleFrame.addView(nodata);
	}
	
	/**
	 * 设置是否有阴影版
	 */
	public void setShadowFrame(Boolean bShow){
		shadowFrameTop.setVisibility(bShow ? View.VISIBLE : View.GONE);
		shadowFrameBottom.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * A blocking call for worker threads. When error is 0 it returns the response's data map. On 4
	 * it throws, so the async wrapper counts a failure. For any other code it reports through
	 * doServerError and returns an empty map, so callbacks then get an empty map rather than null.
	 */
	public Map getJSON(String url, Map params) throws Exception {
		Map jsonObj = HttpDataService.getData(url, params);
		Map map;
		// A response with no error field leaves this null. The switch then throws a
		// NullPointerException, which the async wrapper also treats as a failure.
		Integer error = (Integer) jsonObj.get("error");
		switch (error) {
		case 0:
			map = (Map) jsonObj.get("data");
			break;
		case 4:
			throw new Exception("系统错误，请稍候再试");
		default:
			doServerError(error, (String) jsonObj.get("tips"),
					(String) jsonObj.get("attach"));
			map = new HashMap();
			break;
		}
		return map;
	}
	
	/**
	 * 将异步method的返回值重新包装成当出错时重新发送一次请求
	 */
	public void getJSON(final String url, final Map params, final JSONCallback callback){
		// The first failure runs the request again with the same url, params and callback. A
		// second failure ends in doUnknowError, so each call makes at most two attempts.
		getJSON(url, params, callback, new ErrorCallback() {
			@Override
			public void execute() {
				getJSON(url, params, callback, new ErrorCallback() {
					@Override
					public void execute() {
						doUnknowError();
					}
				});
			}
		});
	}
	
	public void getJSON(final String url, final Map params, final JSONCallback callback, final ErrorCallback errorCallback){
		// Queued to loadingHander so the indicator is shown on the UI thread, even when the retry
		// calls this from a worker.
		loadingHander.sendEmptyMessage(1);
		new Thread() {
			public void run() {
				try {
					// The callback runs on the worker thread, so it must post any UI work to a
					// Handler. An exception thrown inside the callback is handled like a failed
					// request, which triggers the retry.
					callback.execute(getJSON(url, params));
				} catch (Exception e) {
					e.printStackTrace();
					errorCallback.execute();
				}
				// Sent after success and failure alike. On failure it is sent after the retry's
				// show message has been queued.
				loadingHander.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/*
	 * 程序出现未定义的错误处理
	 * */
	public void doUnknowError(){
		System.err.println("未知错误的处理 - 其实什么也不做");
	}
	
	/*
	 * 来自服务器的错误提示
	 * */
	public void doServerError(int code, String tips, String param){
		System.out.println("处理来自服务器的错误指示 - 未实现处理");
	}

	public static String getIndexUrl() {
		return indexUrl;
	}

	public static void setIndexUrl(String url) {
		indexUrl = url;
	}

	public static List<String> getIndexImages() {
		return indexImages;
	}

	public static void setIndexImages(List indexImages) {
		BaseActivity.indexImages = indexImages;
	}

	public static Map<String, List<Branch>> getOutlets() {
		return outlets;
	}

	/**
	 * Merges into the existing collections. Keys are stored by toString, and a repeated key
	 * replaces its list, in outlets and in branchs alike. A null list for a key throws.
	 */
	public static void setOutlets(Map origin) {
		Set set = origin.keySet();
		Iterator it = set.iterator();
		while (it.hasNext()){
			Object key = it.next();
			// Each value must be a list of maps, and each map becomes one Branch.
			List<Map> list = (List<Map>) origin.get(key);
			List<Branch> temp = new ArrayList<Branch>();
			if (outlets.containsKey(key.toString())){
				branchs.removeAll(outlets.get(key.toString()));
			}
			// Example: key 1 arrives first with two maps, then again with three. branchs loses the
			// two earlier objects and gains three, and outlets maps 1 to the new three-item list.
			for (Map map : list){
				Branch branch = AppHelper.convertMapToObject(map, Branch.class);
				temp.add(branch);
				branchs.add(branch);
			}
			outlets.put(key.toString(), temp);
		}
	}

	/**
	 * Builds a new list and swaps the reference only at the end. A null input therefore clears
	 * scenes, and earlier readers keep the old list.
	 */
	public static void setScenes(List<Map> datas) {
		if (datas == null){
			datas = new ArrayList<Map>();
		}
		List<Scene> temp = new ArrayList<Scene>();
		for (Map map : datas){
			Scene scene = AppHelper.convertMapToObject(map, Scene.class);
			temp.add(scene);
		}
		scenes = temp;
	}

	protected void GoToIndex() {
		startActivity(new Intent(this, IndexActivity.class));
	}

	public static String getKey() {
		return key;
	}

	public static void setKey(String key) {
		BaseActivity.key = key;
	}
	
	public void finish() {
		
		AppHelper.trace(this, "安全退出");
		super.finish();
		// This removal is what lets the loop in exit end, so subclasses that override finish must
		// call this version.
		if (activitys.indexOf(this) > -1){
			activitys.remove(this);
		}
	}

	/**
	 * 退出程序
	 */
	public void exit(){
		EvnetApplication.terminate();
		// Finishes screens from the front of activitys until it is empty, then ends the process.
		while (activitys.size() > 0){
			activitys.get(0).finish();
		}
		System.exit(0);
	}
	
	public static Activity getCurrent() {
		return current;
	}

	public static void setCurrent(Activity current) {
		BaseActivity.current = current;
	}
	
	@Override
	protected void onResume() {
		// Recorded before super.onResume, so getCurrent already returns this screen while the
		// resume runs.
		setCurrent(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on the exact IndexActivity class opens an exit confirmation instead of the default
		// handling, and false is returned. Every other key, and Back on every other screen, goes
		// to the default handler.
		if (this.getClass() == IndexActivity.class && keyCode == KeyEvent.KEYCODE_BACK){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage("您确定要退出程序吗?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					exit();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			builder.setCancelable(false);
			builder.create();
			builder.show();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Blocking, because it downloads over the network; the RUNUPDATE case runs it on a new thread.
	 * The file is written as update.apk in the GetApkDir directory. It is deleted and an exception
	 * is thrown when the signature check fails.
	 */
	public void update(String updateUrl) {
		VersionUpdateSerive.downloadFile(updateUrl, VersionUpdateSerive.GetApkDir() + "update.apk");
		File apkFile = new File(VersionUpdateSerive.GetApkDir() + "update.apk");
		if (!isSignedAsInstalled(apkFile)){
			apkFile.delete();
			throw new IllegalStateException("升级包与当前程序的签名不一致");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
	}
	
	/**
	 * 检查安装包是否与当前已安装程序为同一包名且签名一致
	 */
	private boolean isSignedAsInstalled(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			// A file the package manager cannot parse gives null, which fails the check.
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so both
			// the signatures and their order must match.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Runs the update flow on the UI thread: case 0 (UPDATE) asks the user, and case 1 (RUNUPDATE)
	 * starts the download. Subclass fields named uiHander hide this one, but code in this class
	 * always uses it.
	 */
	Handler uiHander = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 0:
				final String updateUrl = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setTitle(null);
				// The version shown comes from the UPDATE_VERSION extra of the same intent.
				builder.setMessage("有最新的程序" + getIntent().getStringExtra(SystemConfig.UPDATE_VERSION) + "可升级，需要现在去升级吗?");
				builder.setPositiveButton(android.R.string.ok
				, new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int which) {
						Message message = new Message();
						message.what = MSGTYPE.RUNUPDATE.ordinal();
						message.obj = updateUrl;
						// Posted back through the handler rather than acted on inside the click
						// listener.
						uiHander.sendMessage(message);
						dialog.cancel();
					}
				});
				builder.setNegativeButton(android.R.string.cancel
				, new DialogInterface.OnClickListener() {
	
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	
				builder.setCancelable(false);
				builder.create();
				builder.show();
				break;
			case 1:
				//从配置文件中删除消息
				SharedPreferences settings = getSharedPreferences("system", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(SystemConfig.UPDATE_VERSION);
				editor.commit();
				final String updateUrl1 = (String) msg.obj;
				//在后台线程中下载并安装
				new Thread(){
		        	public void run() {
		        		try {
		        			update(updateUrl1);
						} catch (Exception e) {
							System.out.println("MainActivity升级程序时出错! - " + e.getMessage());
						}
		        	};
		        }.start();
		        break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static String getLocation() {
		return location;
	}

	public static void setLocation(String location) {
		BaseActivity.location = location;
	}
}
