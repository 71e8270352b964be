/*
 * Builds the settings screen: it shows the app's version name, makes four help rows open server
 * pages in DefaultWebViewActivity, and makes the button log out by removing the stored login id
 * from the "system" preferences and starting LoginActivity. Each help URL is built at click time
 * from SystemConfig.serverUrl, so a value set after the screen is created still applies.
 */
package com.dornelix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dornelix.config.SystemConfig;
import com.dornelix.service.VersionUpdateSerive;
import com.dornelix.webview.DefaultWebViewActivity;

/**
 * 设置 - the version, the help pages and logout.
 */
public class SettingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setNavigateBar("设置");
		setTitle("设置");

		// If reading the version fails, the version text keeps what the layout gives it, and the
		// rest of the screen is still set up.
		try {
			((TextView) findViewById(R.id.version)).setText(VersionUpdateSerive.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each help row opens the page named after its id, e.g. about gives /app/v1/about.ashx.
		View.OnClickListener openPage = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, DefaultWebViewActivity.class);
				intent.putExtra(SystemConfig.WEBVIEW_REQUEST_URL_FLAG, SystemConfig.serverUrl + "/app/v1/"
						+ getResources().getResourceEntryName(v.getId()) + SystemConfig.urlSuffix);
				startActivity(intent);
			}
		};
		// The resource entry names of these ids become the page names, so renaming one of these
		// ids in the layout changes the URL it opens.
		for (int id : new int[] { R.id.about, R.id.problem, R.id.clause, R.id.helper }) {
			findViewById(id).setOnClickListener(openPage);
		}

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = getSharedPreferences("system", Context.MODE_PRIVATE).edit();
				editor.remove(SystemConfig.LOGINID);
				// commit writes synchronously, so the login id is already removed when the next
				// screen starts.
				editor.commit();
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
			}
		});
		setLoading(false);
	}
}
