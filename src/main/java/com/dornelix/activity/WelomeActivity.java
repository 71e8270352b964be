/*
 * Acts as the launch screen: on a background thread it waits for a network connection, then calls
 * the init endpoint with the stored login id and device details. From the reply it loads the key,
 * the index content, outlets, location and scenes into BaseActivity's static setters, then opens
 * the login screen or the index screen. Because Init runs off the UI thread, status text goes
 * through uiHander. bFinish, set in finish, stops the polling and retry loops, and
 * bConnectedInternet lets a tap on the image open the wireless settings while offline.
 */
package com.dornelix.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.app.EvnetApplication;
import com.dornelix.config.SystemConfig;
import com.dornelix.helper.AppHelper;
import com.dornelix.service.HttpDataService;
import com.dornelix.service.VersionUpdateSerive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WelomeActivity extends Activity {
	/**
	 * SETTEXT's ordinal is 0, which matches case 0 in uiHander.
	 */
	enum MSGTYPE {
		SETTEXT
	}

	TextView textViewLoading = null;
	/**
	 * Read by the worker thread to stop waiting or retrying once the screen is closed.
	 */
	Boolean bFinish = false;
	private Boolean bConnectedInternet = true;

	Handler uiHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				textViewLoading.setText((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void setLoadingText(String obj) {
		Message message = new Message();
		message.what = MSGTYPE.SETTEXT.ordinal();
		message.obj = obj;
		uiHander.sendMessage(message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		textViewLoading = (TextView) findViewById(R.id.textLoading);
		ImageView welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
		welcomeImage.setScaleType(ImageView.ScaleType.FIT_XY);
		welcomeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bConnectedInternet starts true and is set false only after the first 3-second
				// wait, so a tap in that first wait does nothing.
				if (bConnectedInternet == false)
					setInternet();

			}
		});

		new Thread() {
			public void run() {
				Init();
			}
		}.start();
	}

	@Override
	public void finish() {
		bFinish = true;
		super.finish();
	}

	private void Init() {

		// Polls every 3 seconds until connected or finished.
		while (EvnetApplication.isConnectingToInternet() == false) {
			setLoadingText("无法连接到网络，请检查网络设置\n点击进入网络设置");
			AppHelper.sleep(3000);
			bConnectedInternet = false;
			if (bFinish)
				return;
		}
		bConnectedInternet = true;
		setLoadingText("欢迎来到车纷享");

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simNo = telephonyManager.getSimSerialNumber();

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		AppHelper.sleep(500);

		Intent mainIntent = new Intent();

		SharedPreferences preferences = getSharedPreferences("system", Context.MODE_PRIVATE);
		// -1 means no stored login, which sends the user to LoginActivity at the end.
		long loginid = preferences.getLong(SystemConfig.LOGINID, -1);

		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("uid", loginid);
			params.put("model", android.os.Build.MODEL);
			params.put("version", "android1.0");
			// Falls back to the device id when the SIM serial is null or blank.
			if (simNo == null || simNo.trim().equals("")) {
				simNo = telephonyManager.getDeviceId();
			}
			params.put("sequence", simNo);
			params.put("width", width);
			params.put("height", height);

			Map jsonObj = HttpDataService.getData(
					"/app/v1/init{suffix}?", params);
			// A missing or wrongly typed field throws inside this try, and that case is handled
			// like a failed request, with a toast and a retry.
			Map data = (Map) jsonObj.get("data");
			// 更新APP版本
			SharedPreferences.Editor editor = preferences.edit();
			// The installed version name is saved first, so the check below compares the server's
			// version with the installed one: installed 1.0 against server 1.1, with an update
			// URL, adds the update extras.
			editor.putString(SystemConfig.UPDATE_VERSION,
					VersionUpdateSerive.getVersionName());
			editor.commit();
			BaseActivity.setKey((String) data.get("keyword"));
			Object indexImagesOrUrl = data.get("index");
			// index comes either as a URL string or as a list of images.
			if (indexImagesOrUrl instanceof String)
				BaseActivity.setIndexUrl((String) indexImagesOrUrl);
			else
				BaseActivity.setIndexImages((List) indexImagesOrUrl);
			BaseActivity.setOutlets((Map) data.get("outlets"));
			String strLocation = (String) data.get("location");
			if ((strLocation != null) && (!strLocation.trim().equals(""))) {
				BaseActivity.setLocation(strLocation);
			}
			BaseActivity.setScenes((List) data.get("scenes"));
			String updateUrl = (String) data.get("update");
			String version = (String) data.get("version");
			if (!AppHelper.empty(updateUrl)
					&& !AppHelper.equals(preferences.getString(SystemConfig.UPDATE_VERSION,
							null), version)) {
				mainIntent.putExtra(SystemConfig.UPDATE_URL, updateUrl);
				mainIntent.putExtra(SystemConfig.UPDATE_VERSION, version);
			}
			setLoadingText("欢迎来到车纷享");
		} catch (Exception e) {
			e.printStackTrace();
			EvnetApplication.ShowToast("无法连接到服务器");
			AppHelper.sleep(3000);
			// The retry runs on a thread of its own, so retries don't nest, and stops once the
			// screen is finished.
			if (!bFinish) {
				new Thread() {
					public void run() {
						Init();
					}
				}.start();
			}
			return;
		}

		// With a login, the id is copied to BaseActivity.loginid for later requests before the
		// index screen opens; either way the launch screen then finishes.
		if (loginid == -1) {
			mainIntent
					.setClass(WelomeActivity.this, LoginActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
			finish();
		} else {
			BaseActivity.loginid = loginid;
			mainIntent.setClass(WelomeActivity.this, IndexActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(mainIntent);
			finish();
		}
	}

	public void setInternet() {
		Intent intent;
		// Above API 10 the wireless settings action is used; older versions open the settings
		// component directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu is empty.
		return true;
	}
}
