/*
 * Sends HTTP requests to the configured server and turns JSON replies into nested maps and lists.
 * Relative URLs get SystemConfig.serverUrl prepended, and "{suffix}" is replaced with
 * SystemConfig.urlSuffix. GET and form POST use Apache HttpClient instances taken from a static
 * pool and handed back in finally. All of them share one static HttpContext whose cookie store
 * carries cookies from earlier responses into later requests. Uploads build a multipart body by
 * hand over HttpURLConnection. getData chains post into JSONObjectToMap, which recurses with
 * JSONArrayToList.
 */
package com.dornelix.service;

import com.dornelix.config.SystemConfig;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataService 
{    
	private static CookieStore cookieStore = new BasicCookieStore();
	 
	/**
	 * Idle clients waiting for reuse; every access synchronizes on this list.
	 */
	private static List<HttpClient> https = new ArrayList<HttpClient>();
	private static HttpContext context = new BasicHttpContext();
	
	static{	
		 // Linking the store into the shared context lets cookies set on one client's response be
		 // sent by any client later.
		 context.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}
	
	/**
	 * Reuses the first idle client or creates one with a 5000 ms connection timeout; clients are
	 * only ever added back, so the pool grows to the peak number of concurrent requests.
	 */
	public static HttpClient getHttpClient()
	{
		synchronized (https)
		{
			HttpClient httpClient = null;
			if(!https.isEmpty())
			{
				httpClient = https.get(0);
				https.remove(httpClient);
			}
			else
			{
				httpClient = new DefaultHttpClient();
				httpClient.getParams().setParameter("http.connection.timeout",5000);
			}
			return httpClient;
		}
	}
	
	/**
	 * The caller must not use the client after returning it, since another request may take it at
	 * once.
	 */
	public static void recoverHttpClient(HttpClient httpClient)
	{
		synchronized (https)
		{
			https.add(httpClient);
		}
	}

    public  static Map upload(String url, byte[] buffer, String fileName) throws Exception
    {    	
    	if (!url.startsWith("http://"))
         {
             url = SystemConfig.serverUrl + url;
         }
         url = url.replace("{suffix}", SystemConfig.urlSuffix);
     		
    	// A random UUID is used as the boundary so that it is unlikely to occur inside the file
    	// bytes.
    	String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
    	String PREFIX = "--";
    	String LINEND = "\r\n";
    	String MULTIPART_FROM_DATA = "multipart/form-data";
    	String CHARSET = "UTF-8";
        
        HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();  
		conn.setReadTimeout(5 * 1000); //读取超时  
		conn.setDoInput(true);// 允许输入  
		conn.setDoOutput(true);// 允许输出  
		conn.setUseCaches(false); // 不允许使用缓存  
		conn.setRequestMethod("POST");  
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Charsert", "UTF-8");  
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA +";boundary="+BOUNDARY); 	
		
        DataOutputStream outStream = new DataOutputStream(conn.getOutputStream()); 
        
        StringBuilder sb = new StringBuilder(); 
        sb.append(PREFIX);  
        sb.append(BOUNDARY);  
        sb.append(LINEND); 
        
        // One part named "file", with fileName inserted into the header unescaped.
        sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName  + "\"" + LINEND);
        sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
        sb.append(LINEND);  
        outStream.write(sb.toString().getBytes()); 
        outStream.write(buffer); 
        outStream.write(LINEND.getBytes()); 
        // The closing delimiter "--boundary--" ends the multipart body.
        byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINEND).getBytes();
        outStream.write(end_data); 
        outStream.flush();
	
        // Any status other than 200 leaves sb2 empty, so new JSONObject("") below throws
        // JSONException to the caller.
        int res = conn.getResponseCode();
        InputStream in = null;
        StringBuilder sb2 = new StringBuilder();
        if (res == 200)
        {
            in = conn.getInputStream();
            int ch;
           
            while ((ch = in.read()) != -1)
            {
                // Reads byte by byte, each byte becoming one char of the result.
                sb2.append((char) ch);
            }
        }
        if (in != null)
        {
            in.close();
        }
        
        String strJsonString = sb2.toString();
        System.out.println("图片上传文件 - " + strJsonString);
        
        return JSONObjectToMap(new JSONObject(strJsonString));        
    }
    
    public static String post(String url,Map<String,Object> data) throws Exception
    {
        if (!url.startsWith("http://"))
        {
            url = SystemConfig.serverUrl + url;
        }
        url = url.replace("{suffix}", SystemConfig.urlSuffix);
        
        HttpPost postMethod = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();        
        
        // A null map posts an empty form.
        if(data == null)
        {
        	data = new HashMap<String, Object>();
        }
         
        for(String key : data.keySet())
        {
        	// Values are sent via toString(), so a null value throws NullPointerException before
        	// any request is made.
        	params.add(new BasicNameValuePair(key,data.get(key).toString()));
        }

        postMethod.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));        

        // Taken here and always returned in finally, whether execute succeeds or throws.
        HttpClient httpClient = getHttpClient();
        HttpResponse response;
        
        // Elapsed time is logged in finally, so it covers failed requests as well.
        Date start = new Date();
        try
        {
            response = httpClient.execute(postMethod, context);
            // The body is read here, before finally hands the client to another request.
            return EntityUtils.toString(response.getEntity());
        }
        catch (Exception ex)
        {	        	
            throw ex;        
        }
        finally
        {
        	recoverHttpClient(httpClient);
        	System.out.println("网络耗时 - " + (new Date().getTime() - start.getTime()) + " - " + url);
        }
    }
    
    /**
     * Same URL rules, pooling and shared cookies as post, with no request body.
     */
    public static String get(String url) throws Exception
    {
        if (!url.startsWith("http://"))
         {
             url = SystemConfig.serverUrl + url;
         }
         url = url.replace("{suffix}", SystemConfig.urlSuffix);

        HttpGet getMethod = new HttpGet(url);

        HttpClient httpClient = getHttpClient();
        HttpResponse response;
        
        Date start = new Date();
        try
        {
            response = httpClient.execute(getMethod,context);
            // The body is read here, before finally hands the client to another request.
            return EntityUtils.toString(response.getEntity());
        }
        catch (Exception ex)
        {	        	
            throw ex;          
        }
        finally
        {
        	recoverHttpClient(httpClient);
        	System.out.println("网络耗时 - " + (new Date().getTime() - start.getTime()) + " - " + url);
        }
    }    

    /**
     * Throws JSONException when the reply is not a JSON object, for example an HTML error page.
     */
    public static Map getData(String url,Map<String,Object> params) throws ClientProtocolException,
            Exception
    {
    	String strJsonString = post(url,params);
        JSONObject jsonObject = new JSONObject(strJsonString);        
        return JSONObjectToMap(jsonObject);
    }
    
    /**
     * Keys with JSON null are left out, so map.get returns null for both absent and null keys.
     * Example: {"a":{"b":[1,{"c":2}]},"d":null} becomes {a={b=[1,{c=2}]}}.
     */
    public static Map JSONObjectToMap(JSONObject jsonObject) throws JSONException
    {
    	Map map = new HashMap();
    	Iterator<String> keys = jsonObject.keys();
    	while(keys.hasNext())
    	{
    		String key = keys.next();
    		if(!jsonObject.isNull(key))
    		{
    			Object value = jsonObject.get(key);
    			if(value instanceof JSONObject)
    			{
    				map.put(key, JSONObjectToMap((JSONObject)value));
    			}
    			else if(value instanceof JSONArray)
    			{
    				map.put(key, JSONArrayToList((JSONArray)value));
    			}
    			else 
    			{
    				map.put(key,value);
    			}
    		}
    	}    	
    	return  map;
    }
    
    /**
     * Element order is kept; there is no null check here, so JSON null elements stay in the list
     * as JSONObject.NULL.
     */
    public static List JSONArrayToList(JSONArray jsonArray) throws JSONException
    {
    	List list = new ArrayList();
    	for(int i=0;i<jsonArray.length() ; i++)
    	{
    		Object value =  jsonArray.get(i);
			if(value instanceof JSONObject)
			{
				list.add(JSONObjectToMap((JSONObject)value));
			}
			else if(value instanceof JSONArray)
			{
				list.add(JSONArrayToList((JSONArray)value));
			}
			else 
			{
				list.add(value);
			}
    	}
    	return  list;
    }
}
