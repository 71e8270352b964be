package com.dornelix.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dornelix.activity.BaseActivity;
import com.dornelix.config.SystemConfig;

/**
 * 默认的WebView对话框
 * 用于不指定特定浏览器的WebView来打开或访问页面操作
 * 
 */
public class DefaultWebViewActivity extends BaseActivity {
	
	//WebView对象
	WebView webView =  null;
	
	/**
	 * 创建Handler
	 * 处理异步消息
	 */
	Handler uiHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Cases 2 and 4 both load msg.obj as a URL string. Any exception from a case is
			// printed and swallowed, so one bad message does not end the activity.
			try {
				switch (msg.what) {
				
				//设置UI是否显示加载中提示
				case 0:
					setLoading((Boolean)msg.obj);
					break;
					
				//关闭WebView窗口
				case 1:
					finish();
					break;					
					
				//直接加载Url资源
				case 2:
					loadUrl((String)msg.obj);
					break;
					
				//创建容器
				case 3:
					createUI();
					break;	
				
				//直接加载Url资源
				case 4:
					loadUrl((String)msg.obj);
					break;
					
				//关闭WebView时移除UI并回收WebView
				case 5:
					recoverWebView();
					break;
				}			
			} catch (Exception ex) {
				ex.printStackTrace();
				System.err.println("DefaultWebViewActivity.handleMessage出错："+ ex.getMessage());
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 页面创建时触发
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Building the UI is queued on the handler instead of run inline, so createUI runs only
		// after onCreate has returned.
		uiHander.sendEmptyMessage(3);
	}

	/**
	 * 创建页面UI元素
	 */
	public void createUI()
	{
		//获取链接的Url地址
		String url = getIntent().getStringExtra(SystemConfig.WEBVIEW_REQUEST_URL_FLAG);		
		
		//获取WebView并设置导航栏
		webView = WebViewFactory.get();
		setNavigateBar("设置");
		setTitleLeft("返回", null, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		//设置WebView属性
		webView.setWebViewClient(new DefineWebViewClient(this));
		webView.setWebChromeClient(new DefineWebChromeClient(this));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();
		webView.setBackgroundColor(BaseActivity.defaultBackgroundColor);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		//滚动时隐藏滚动条
		webView.setScrollbarFadingEnabled(true);
		
		setContentView(webView);
		
		//设置默认访问路径
		Message message = new Message();
    	// The first page load is also queued, so it runs after createUI has finished. A missing
    	// URL extra arrives as null and loadUrl ignores it.
    	message.what = 4;
    	message.obj = url;
    	uiHander.sendMessage(message);
		
		setLoading(false);
	}
	
	/**
	 * 访问Url地址
	 * @param url 要访问的Url地址
	 */
	public void loadUrl(String url)
	{
		// The call is skipped before createUI has set webView, after recoverWebView has cleared
		// it, and when url is null. Load errors are only printed.
		if(webView != null && url != null){
			try {
				webView.loadUrl(url);
			} catch (Exception ex) {
				System.out.println("调用loadUrl["+ url +"]出错："+ ex.getMessage());
			}
		}
	}
	
	/**
	 * 页面销毁时释放回收WebView
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling is queued after super.onDestroy. Later queued loads then find webView null and
		// do nothing.
		uiHander.sendEmptyMessage(5);
	}
	
	/**
	 * 移除创建WebView所在的UI并回收，用于以后复用
	 */
	private void recoverWebView()
	{
		// The view is detached before it goes back to the pool, because a pooled WebView must have
		// no parent when another activity adds it. Its clients refer to this activity, so it keeps
		// a plain client and no chrome client.
		bodyFrame.removeView(webView);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(null);
		WebViewFactory.recover(webView);
		webView = null;
		System.out.println("WebView退出...清除内存");
	}
}
