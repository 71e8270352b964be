/*
 * Holds app-wide settings: the server URL, which ConfigHelper reads once when the class loads, a
 * request suffix, preference key names and default colors.
 */
package com.dornelix.config;

import android.graphics.Color;

import com.dornelix.helper.ConfigHelper;

/***
 * 系统全局配置
 */
public class SystemConfig {
	public static String serverUrl=ConfigHelper.GetString("server.url");
	public final static String ROOT_PATH = "local";
	public static String urlSuffix=".ashx";
	public static String LOGINID="LOGINID"; 
	public static String USERNAME = "USERNAME"; 
	public final static String UPDATE_VERSION="UPDATE_VERSION";
	public final static String UPDATE_URL="UPDATE_URL";
	public static String WEBVIEW_REQUEST_URL_FLAG="WEBVIEW_REQUEST_URL_FLAG";//WebView请求的URL
	/**
	 * Both colors are parsed once from hex strings into ARGB ints.
	 */
	public static final int defaultFontColor = Color.parseColor("#4f5d6c");//默认字体颜色
	public static final int defaultBackColor = Color.parseColor("#ffffff");//默认背景颜色
}
