package com.dornelix.webview;

import android.webkit.WebView;

import com.dornelix.app.EvnetApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView工厂类，此类用于创建WebView
 * 定义一个静态集合，用于回收、再利用
 * 
 *
 */
public class WebViewFactory {
	private static List<WebView> webviews = new ArrayList<WebView>();
	
	/**
	 * 获取回收过的WebView
	 * 0）如果集合中无可用WebView，则创建新的WebView
	 * @return
	 */
	public static WebView get()
	{
		// All reads and writes of the pool happen under this list's lock.
		synchronized (webviews) {
			
			if(!webviews.isEmpty()){
				// The oldest recovered view is reused first.
				return webviews.remove(0);
			}else{ //创建一个新的WebView
				// With an empty pool, a fresh WebView is added to the pool for a later call. A
				// separate new instance is returned below, so an empty call creates two views.
				WebViewFactory.recover(new WebView(EvnetApplication.getContext()));
			}
		}
		
		return new WebView(EvnetApplication.getContext()){};
	}
	
	/**
	 * 回收WebView对象准备下次使用
	 * 目前只是清除内容和导航历史
	 * @param webView
	 */
	public static void recover(WebView webView)
	{		
		if(webView != null){
			
			synchronized (webviews) {
				//清除动画,仅仅是清除动画 , 并不能阻止动画 , 但在webview 析构的时候 , 如果存在动画会抛出异常。
				webView.clearAnimation();
				
				//清除自动完成填充的表单数据. 需要注意的是 , 该方法仅仅清除当前表单域自动完成填充的表单数据 ,
				//并不会清除WebView 存储到本地的数据。
				webView.clearFormData();
				
				//清除当前webview 访问的历史记录 , 只会webview 访问历史记录里的所有记录除了当前访问记录
				webView.clearHistory();
				
				//清除当前页面的高亮匹配项
				webView.clearMatches();
				
				// Views are cleared before being pooled, so the next user does not see the old
				// page, form data or history.
				webView.clearView(); //清除之前浏览页面
				
				//加入容器中
				webviews.add(webView);
			}
		}
	}
}
