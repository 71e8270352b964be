/*
 * A WebChromeClient that keeps a reference to the DefaultWebViewActivity it belongs to and
 * overrides no callbacks, so it behaves as the default client.
 */
package com.dornelix.webview;

import android.webkit.WebChromeClient;

/**
 * 自定义WebChromeClient类, 与DefineWebViewClient一样关联DefaultWebViewActivity
 */
public class DefineWebChromeClient extends WebChromeClient {

	//用于关联DefaultWebViewActivity类
	DefaultWebViewActivity activity = null;

	public DefineWebChromeClient(DefaultWebViewActivity activity) {
		this.activity = activity;
	}
}
