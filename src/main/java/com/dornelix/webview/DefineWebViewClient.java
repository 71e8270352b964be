/*
 * Sends every URL the page tries to open back through the owning DefaultWebViewActivity's loadUrl
 * instead of letting the WebView navigate by itself, and logs pages that fail to load.
 */
package com.dornelix.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 自定义WebViewClient类
 * 
 * 可以在页面加载前、后等时段插入自定义响应代码
 *
 */
public class DefineWebViewClient extends WebViewClient {
	
	//用于关联DefaultWebViewActivity类
	DefaultWebViewActivity activity = null;
	
	public DefineWebViewClient(DefaultWebViewActivity activity){
		this.activity = activity;
	}
	
	/**
	 * 复写该方法，此Url地址将由本类中loadUrl函数进行处理
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		System.out.println("shouldOverrideUrlLoading - "+ url);
	
		//页面刷新过程触发继续访问这一问题处理
		if(!"about:blank".equals(url)){
			activity.loadUrl(url);
		}

		// Returning true tells the WebView that this code handled the URL, so about:blank is
		// dropped and loads nowhere.
		return true;
	}
	
	/**
	 * 浏览页面出现异常处理
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		System.err.println("找不到页面 - "+ failingUrl);
	}
}
