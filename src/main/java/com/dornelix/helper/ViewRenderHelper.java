/*
 * Copies an object's declared fields onto the child views of convertView, matching each field name
 * to a view id. For each field it attaches a click listener from an on<Name>() method if there is
 * one. It then shows text from a format<Name>() method, or else the field's value, on a TextView
 * or Button. On an ImageView it treats the text as an image URL, downloads the bitmap on a new
 * thread and hands it to the shared static handler to set.
 */
package com.dornelix.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornelix.activity.R;
import com.dornelix.entitys.format;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ViewRenderHelper
{	
	/**
	 * Shared by all Render calls; what 0 carries a map holding "imageView" and "bitmap", so
	 * setImageBitmap runs on the handler's thread rather than the download thread.
	 */
	static  Handler uiHander = new Handler()
	{
		public void handleMessage(Message msg)
		{
			
			switch (msg.what)
			{
			case 0:				
				Map<String,Object> map = (Map<String, Object>)msg.obj;
				((ImageView)map.get("imageView")).setImageBitmap((Bitmap)map.get("bitmap"));
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public static void Render(View convertView,final Object t)
	{
		// 反射类的属性
		Field[] fields = t.getClass().getDeclaredFields();		
		for(Field field : fields)
		{
			try {
				field.setAccessible(true);
				 String fieldName = field.getName();
				 // A field with no same-named R.id entry throws here and is skipped via the outer
				 // catch with INFO1003.
				 int id  = (Integer)R.id.class.getDeclaredField(fieldName).get(null);
				 final View view = convertView.findViewById(id);
							
				 if(view == null){
					continue;
				 }			
				 		
				//设置事件
				try {
					// For field "title", ForMat gives "Title", so a public no-argument onTitle()
					// is looked up; a missing method only logs INFO1001.
					View.OnClickListener listener= (View.OnClickListener)t.getClass().getMethod("on" + ForMat(fieldName)).invoke(t);					
					if(listener!=null)
					{
						view.setOnClickListener(listener);
					}						
				} catch (Exception e) {
					System.err.println("INFO1001 - " + e.getMessage());
				}
				
				String fieldValue =null;
				//自定义输出
				try {
					// A non-null result from format<Name>() replaces the default formatting below;
					// a missing method or a null result falls through to it.
					fieldValue = (String)t.getClass().getMethod("format" + ForMat(fieldName)).invoke(t);					
										
				} catch (Exception e) {
					System.err.println("INFO1002 - " + e.getMessage());
				}		
		
				 if(fieldValue == null){
					 String strForMat = "";
					 format formatAnno = field.getAnnotation(format.class);
					 if (formatAnno != null) { strForMat = formatAnno.value(); }			
					 Object value = field.get(t);
					 if (value == null) {
						 fieldValue = "";
					 } else if(value.getClass() == Date.class) {
						 Date date = (Date)value;
						 if(strForMat.equals("")){
							strForMat = "yyyy年MM月dd日 HH:mm:ss";
						 }
						 fieldValue = AppHelper.date(date,strForMat);
					 }else{
						 if(!strForMat.equals("")){
							 // The pattern is a template: value "Total ${price}" with price 12
							 // gives "Total 12"; other placeholders stay literal.
							 fieldValue = strForMat.replace("${" + fieldName + "}", value.toString());
						 }else{
							 fieldValue = "" + value;
						 }
				 	 }
				}
			 	
				 if(fieldValue != null){
					 // Exact class checks, so subclasses such as EditText get nothing; Button
					 // needs its own branch for the same reason.
					 if(view.getClass() == TextView.class){
						 ((TextView)view).setText(fieldValue);
					 }else if(view.getClass() == ImageView.class){
						 final String imageUrl = fieldValue;
						 final ImageView fImageView = (ImageView)view;
						 new Thread(){
							 public void run(){
								 
								Bitmap bitmap = AppHelper.getBitmapFromUrl(imageUrl);
								// A null bitmap sends no message, leaving the view's current
								// image.
								if(bitmap != null){
									Message msg = new Message();
									msg.what = 0;
									Map<String,Object> map = new HashMap<>();
									map.put("imageView",fImageView);
									map.put("bitmap", bitmap);
									msg.obj =map;
									uiHander.sendMessage(msg);
								}
							 }
						 }.start();						
					 }else if(view.getClass() == Button.class){
						 ((Button)view).setText(fieldValue);
					 }
				 }								
				
			} catch (Exception e) {
				System.err.println("INFO1003 - " + e.getMessage());
			}
		
		}
	}
	
	/**
	 * Upper-cases only the first character, so "name" becomes "Name"; null and "" are returned
	 * unchanged.
	 */
	public static String ForMat(String string)
	{
		return (string == null || string.equals("")) ? string : (string.substring(0, 1).toUpperCase() + string.substring(1));
	}
}
