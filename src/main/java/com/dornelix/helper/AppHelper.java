/*
 * Static helpers for string checks, formatting, dates, hex conversion, URL encoding, SMS sending,
 * animation copying, reflection-based map-to-object mapping, and caching of remote scene zips and
 * images on external storage. The two caching methods share lazily opened SharedPreferences fields
 * that map each remote URL to a local path. A stored path is reused only while that file still
 * exists; otherwise the resource is fetched again and the entry is replaced. convertMapToObject,
 * convertListToArray and getClassFromPrimitive call one another to build nested objects and
 * arrays. Many helpers print exceptions and return an empty string or null instead of throwing.
 */
package com.dornelix.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;

import com.dornelix.app.EvnetApplication;
import com.dornelix.service.VersionUpdateSerive;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AppHelper {
	/**
	 * Opened on first use by getSceneForderFromUrl from the "zipCache" preferences; maps a zip URL
	 * to its unpacked folder.
	 */
	static SharedPreferences zipCache = null;
	/**
	 * Opened on first use by getBitmapFromUrl from the "system" preferences; maps an image URL to
	 * the path of its saved PNG.
	 */
	static SharedPreferences imageCache = null;
	
	/**
	 * Null-safe string equality: two nulls count as equal, and a null never equals a non-null
	 * string.
	 */
	public static Boolean equals(String string1, String string2)
	{
		if(string1 == null && string2==null)
			return true;
		if(string1 !=null && string2 !=null && string1.equals(string2))
			return true;
		return false;
	}

	/**
	 * Prints the values comma-separated on one standard-output line, e.g. trace(1, "a") prints
	 * 1,a.
	 */
	public static void trace(Object... values)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (i > 0){
				System.out.print(",");
			}
			System.out.print(values[i]);
		}
		System.out.println();
	}
	
	/**
	 * Gives 0 to n-1: the remainder keeps the sign of the random int, so Math.abs folds negatives
	 * back, e.g. -7 % 5 = -2 becomes 2. An n of zero throws ArithmeticException.
	 */
	public static int rand(Integer n){
		return Math.abs( new Random().nextInt() % n );
	}
	
	/**
	 * Formats dt, or the current time when dt is null, with the pattern; a pattern that fails is
	 * printed and yields an empty string.
	 */
	public static String date(Date dt,String sformat){
		SimpleDateFormat DF = null;
		String strDateTime = "";
		if (dt == null)
			dt = new Date();
		try
		{
			DF = new SimpleDateFormat(sformat);
			strDateTime = DF.format(dt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return strDateTime;
	}
	/**
	 * Returns null when the text or the pattern is null or empty, or when the text does not parse.
	 */
	public static Date date(String strDate,String sformat){
		SimpleDateFormat DF = null;
		Date d = null;
		if(strDate != null && !strDate.equals("") && sformat != null && !sformat.equals("")){
			try
			{
				DF = new SimpleDateFormat(sformat);
				d = DF.parse(strDate);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return d;
	}
	
	public static String uuid(){
		// 32 hex characters: a random UUID with its four dashes removed.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	public static String trim(String a){
		if(a == null || a.trim().equals("") == true)
			return "";
		return a.trim();
	}
	
	public static Boolean empty(String a){
		if(a == null || a.trim().equals("") == true)
			return true;
		return false;
	}
	
	public static char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};
	/**
	 * Writes each byte of the text, in the platform default charset, as two upper-case hex digits,
	 * high nibble first; e.g. "A" (byte 65) gives "41". Null or blank input yields an empty
	 * string.
	 */
	public static String hex(String strSrc){
		if(empty(strSrc) == false){
			byte[] bts = strSrc.getBytes();
			char[] str = new char[bts.length * 2];
			for (int i = 0; i < bts.length; i++) {
				int b = bts[i];
				str[i*2] = hexDigits[(b&0xF0)>>4];
				str[i*2+1] = hexDigits[b&0x0F];
			}
			return new String(str);
		}
		return "";
	}
	
	/**
	 * Reverses hex two characters at a time: each character is decoded as one hex digit, the first
	 * is shifted into the high nibble and combined with the second, e.g. "41" gives 4<<4 ^ 1 = 65,
	 * "A". An odd trailing character is dropped because the length is halved.
	 */
	public static String xeh(String str){
		
		if(empty(str) == false){
			byte[] baKeyword = new byte[str.length() / 2];
			byte[] baSrc = str.getBytes();
			for (int i = 0; i < baKeyword.length; i++) {
				byte bb = Byte.decode("0x" + new String(new byte[]{baSrc[i * 2]}));
				bb = (byte) (bb << 4);
				byte b = Byte.decode("0x" + new String(new byte[]{baSrc[i*2+1]}));
				baKeyword[i] = (byte) (bb ^ b);
			}
			return new String(baKeyword);
		}
		return "";
	}
	
	/**
	 * Null or blank content gives an empty string, and an unsupported charset name returns content
	 * unencoded.
	 */
	public static String encode(String content,String enc){
		if(content == null || content.trim().equals(""))
			return "";
		try {
			return URLEncoder.encode(content, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return content;
	}
	
	public static void sleep(int time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Left-pads the text of obj with zeros to at least i characters, e.g. zerofill(7, 3) gives
	 * "007"; longer text is returned unchanged.
	 */
	public static String zerofill(Object obj,Integer i){
		String txt = "";
		if(obj == null){
			return "";
		}else{
			txt = obj.toString();
			if(txt.length()<i){
				String tt = "";
				for(int a=0;a<i-txt.length();a++){
					tt+="0";
				}
				return tt+txt;
			}else{
				return txt;
			}
		}
	}
	
	/**
	 * Sends through the default SmsManager with no sent or delivery callbacks.
	 */
	public static void sendSms(String number,String msg){
	     SmsManager sm = SmsManager.getDefault();
	     sm.sendTextMessage(number, null, msg, null, null);
	}
	
	/**
	 * Formats num with digit decimals by scaling it by 10^digit, truncating to a whole number and
	 * inserting the point, e.g. digit(1.237, 2) goes 123.7 to 123 to "1.23", and digit(1234, 2)
	 * gives "1234.00".
	 */
	public static String digit(Object num,Integer digit){
		if(num == null || digit == null){
			return "";
		}
		int i=0;
		int scale=1;
		for(i=0;i<digit;i++){
			scale = scale*10;
		}
		String sNum = "";
		// The type is chosen by simple class name; names containing "int" are cast to Integer, and
		// other types go through Long.valueOf of their text, so non-integer text throws
		// NumberFormatException.
		if(num.getClass().getSimpleName().toLowerCase().equals("float")){
			sNum = (new Float(((Float)num)*scale)).longValue()+"";
		}else if(num.getClass().getSimpleName().toLowerCase().equals("double")){
			sNum = (new Double(((Double)num)*scale)).longValue()+"";
		}else if(num.getClass().getSimpleName().toLowerCase().equals("long")){
			sNum = (((Long)num)*scale)+"";
		}else if(num.getClass().getSimpleName().toLowerCase().indexOf("int") >-1){
			sNum = (new Long(((Integer)num))*scale)+"";
		}else{
			sNum = (Long.valueOf(num+"")*scale)+"";
		}
		// The sign is stripped before zero padding so the zeros go after it, then restored on
		// return.
		String sign = "";
		if(sNum.startsWith("-")){
			sNum = sNum.replace("-", "");
			sign = "-";
		}
		for(i=0;i<digit-sNum.length()+1;i++){
			sNum = "0"+sNum;
		}
		sNum = sNum.substring(0, sNum.length()-digit)+"."+sNum.substring(sNum.length()-digit, sNum.length());
		// A result starting with the point gets a leading zero, e.g. 0.05 with digit 2 goes 5 to
		// "05" to ".05" to "0.05".
		if(sNum.startsWith("."))
			sNum = "0"+sNum;
		return sign+""+sNum;
	}
	
	/**
	 * Upper-cases whatever MD5.getMD5ofStr returns for the text.
	 */
	public static String md5(String string){
		return new MD5().getMD5ofStr(string).toUpperCase();
	}
	
	
	/**
	 * 因为AnimationDrawable只能被引用一次，所以专门开发一个clone函数来处理
	 * 
	 * @param anim
	 * @return
	 */
	public static AnimationDrawable CloneAnimationDrawable(AnimationDrawable anim) {
		// Rebuilds the frame list in order on a new AnimationDrawable, passing each frame's
		// Drawable with its duration, and copies the one-shot flag.
		AnimationDrawable animationDrawable = new AnimationDrawable();
		for (int i = 0; i < anim.getNumberOfFrames(); i++) {
			Drawable frame = anim.getFrame(i);
			animationDrawable.addFrame(frame, anim.getDuration(i));
		}
		animationDrawable.setOneShot(anim.isOneShot());
		return animationDrawable;
	}
	
	
	
	
	
	/**
	 * 系统缓存 vista 目录
	 * @return
	 */
	public static String GetSceneCacheDir(){
		// Creates the folder when missing and returns it with a trailing slash so callers can
		// append file names.
		if(new File("/sdcard/evnet/vista/").exists() == false)
			new File("/sdcard/evnet/vista/").mkdirs();
		return "/sdcard/evnet/vista/";
	}
	
	/**
	 * 通过远程Zip文件的URL地址获得缓存后解压的文件目录
	 * @param zipUrl
	 * @return 返回解压后缓存的目录,如果无法创建缓存,返回null.
	 */
	public static String getSceneForderFromUrl(String zipUrl){
		String forder = null;
		if(zipCache == null){
			zipCache = EvnetApplication.getContext().getSharedPreferences("zipCache", Context.MODE_PRIVATE);
		}
		forder = zipCache.getString(zipUrl, null);
		// A stored folder is reused only while it still exists on disk; otherwise the zip is
		// fetched and unpacked again.
		if(forder == null || new File(forder).exists() == false){
			boolean cancache = false;
			do{
				try {
					// Each download goes to the same scene.zip path and is unpacked into a new
					// UUID-named folder.
					String localzip = GetSceneCacheDir()+"scene.zip";
					forder = GetSceneCacheDir()+UUID.randomUUID().toString()+"/";
					if(VersionUpdateSerive.downloadFile(zipUrl, localzip)){
						if(VersionUpdateSerive.UnZip(localzip, forder)){
							// The URL is mapped to the folder only after both download and unzip
							// report success; any other outcome returns null.
							Editor editor = zipCache.edit();
							editor.putString(zipUrl, forder);
							editor.commit();
							cancache = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}while(false);
			if(cancache == false)
				forder = null;
		}
		return forder;
	}
	
	/**
	 * 获得本地图片缓存目录
	 * @return
	 */
	public static String GetImageCacheDir(){
		if(new File("/sdcard/evnet/cache/images/").exists() == false)
			new File("/sdcard/evnet/cache/images/").mkdirs();
		return "/sdcard/evnet/cache/images/";
	}
	/**
	 * 通过远程图片的URL地址获得图片,优先读取本地缓存,否则下载、按屏幕宽度缩放并缓存
	 * @param imgUrl
	 * @return 获得的图片
	 */
	public static Bitmap getBitmapFromUrl(String imgUrl){
		// The preferences are opened once and kept for later calls.
		if(imageCache == null){
			imageCache = EvnetApplication.getContext().getSharedPreferences("system",Context.MODE_PRIVATE);
		}
		Bitmap bmImg = null;
		String imgLocal = imageCache.getString(imgUrl, null);
		// A miss downloads and decodes the image; a hit decodes the stored PNG file directly.
		if(imgLocal == null || new File(imgLocal).exists() == false){
			do{
				try {

					URL myFileUrl = new URL(imgUrl);
					InputStream is = myFileUrl.openConnection().getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					bmImg = BitmapFactory.decodeStream(bis);
					bis.close();
					// Content that is no image gives null, which is returned as is.
					if(bmImg == null)
						break;
					DisplayMetrics localDisplayMetrics = EvnetApplication.getContext().getResources().getDisplayMetrics();
					int deviceWidth = localDisplayMetrics.widthPixels;
					// Wider images are scaled uniformly to the screen width, e.g. 2160 pixels on a
					// 1080-pixel screen gives factor 0.5 and halves both sides; narrower images
					// keep their size.
					if(bmImg.getWidth()>deviceWidth){
				        float f1 = deviceWidth/(float)bmImg.getWidth();
				        Matrix localMatrix = new Matrix();
				        localMatrix.postScale(f1,f1);
				        bmImg = Bitmap.createBitmap(bmImg, 0, 0, bmImg.getWidth(), bmImg.getHeight(), localMatrix, true);
				        System.out.println(bmImg.getWidth()+""+bmImg.getHeight());
					}
					
                    // Saved losslessly as PNG under a random name; the quality value does not
                    // affect PNG output.
                    String path = GetImageCacheDir()+UUID.randomUUID()+".png";
                    File myCaptureFile = new File(path);            
                    try {
						myCaptureFile.createNewFile();
						OutputStream bos = new FileOutputStream(myCaptureFile);
						bmImg.compress(Bitmap.CompressFormat.PNG, 100, bos);
						bos.flush();
						bos.close();
						Log.i("", ""+path+"]保存缓存成功");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// The mapping is saved whatever the outcome of the file write; a later call
					// that finds the file missing downloads it again.
					Editor editor = imageCache.edit();
					editor.putString(imgUrl, path);
					editor.commit();
					
				} catch (MalformedURLException e) {
					// A malformed URL or failed connection is printed and leaves the result null.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}while(false);
		}else{
			bmImg = BitmapFactory.decodeFile(imgLocal);
		}
		return bmImg;
	}

	
	/**
	 * 将View转换成Bitmap
	 * @param view
	 * @return
	 */
	public static Bitmap convertViewToBitmap(View view){
		// UNSPECIFIED specs let the view take its natural size; it is laid out at that size from
		// the origin, and its drawing cache is returned as the bitmap.
		view.measure(
			    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
			    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
	    return bitmap;
	}
	
	
	/**
	 * 把一个map转成一个对象
	 * @param t
	 * @param classz
	 * @return
	 */
	public static <T> T convertMapToObject(Map t, Class classz) {
		Object newObject = null;
		try {
			// classz needs an accessible no-argument constructor; otherwise the error is printed
			// and null is returned.
			newObject = classz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// Only fields declared on classz itself are filled, each looked up by its exact name;
		// absent or null map values leave the field untouched.
		Field[] fields = newObject.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			try {
				String relname = field.getName();
				Class cls = null;
				// For array fields the element type selects the conversion, after primitives are
				// mapped to wrappers.
				if (field.getType().isArray()) {
					cls = field.getType().getComponentType();
				} else {

					cls = field.getType();

				}
				Class type = getClassFromPrimitive(cls);
				Object tObj = t.get(relname);
				Object value = null;
				// Conversion goes through the value's text: strings as is, direct Number
				// subclasses via valueOf(String), Date from a millisecond count, and other classes
				// whose superclass is Object by recursing into a nested map. E.g. {"age": "30"}
				// sets an int field age from Integer.valueOf("30").
				if (tObj != null) {
					if (field.getType().isArray()) {
						value = convertListToArray((List) tObj, type);
					} else if (type == String.class) {
						value = tObj.toString();
					} else if (type.getSuperclass() == Number.class) {
						Method valueOfMethod = type.getMethod("valueOf",
								String.class);
						value = valueOfMethod.invoke(null, tObj.toString());
					} else if (type == Date.class) {
						value = new Date(Long.valueOf(tObj.toString()));
					} else if (type.getSuperclass() == Object.class) {
						value = convertMapToObject((Map) tObj, type);
					} else {
						throw new RuntimeException("不可识别的类型"
								+ classz.getName());
					}

					field.set(newObject, value);
				}
				
			} catch (Exception e) {
				// An unrecognised type or a failed conversion skips only that field; the message
				// is printed and the remaining fields are still filled.
				System.err.println("INFO1005 - " + e.getMessage());
			}
		}

		return (T) newObject;
	}

	/**
	 * Fills an array of element type cls with the same conversions, leaving null elements at the
	 * slot default; any failure prints and returns null for the whole array.
	 */
	private static Object convertListToArray(List t, Class cls) {
		try {
			Object retList = Array.newInstance(cls, t.size());

			Class type = getClassFromPrimitive(cls);
			for (int i = 0; i < t.size(); i++) {
				Object tObj = t.get(i);
				Object value = null;
				if (tObj != null) {// value==null时不进行赋值操作
					if (type == String.class) {
						value = tObj.toString();
					} else if (type.getSuperclass() == Number.class) {
						Method valueOfMethod = type.getMethod("valueOf",
								String.class);
						value = valueOfMethod.invoke(null, tObj.toString());
					} else if (type == Date.class) {
						value = new Date(Long.valueOf(tObj.toString()));
					} else if (type.getSuperclass() == Object.class) {
						value = convertMapToObject((Map) tObj, type);
					} else {
						throw new RuntimeException("不可识别的类型"
								+ cls.getName());
					}

					Array.set(retList, i, value);
				}
			}

			return retList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 根据基本类型, 返回相应的包装类型；没有对应包装类型的基本类型返回null，非基本类型原样返回
	 * 
	 * @param cls
	 * @return
	 */
	public static Class getClassFromPrimitive(Class cls) {
		Class retCls = null;

		if (cls.isPrimitive()) {
			String name = cls.getName();
			if (name.equals("byte")) {
				retCls = Byte.class;
			} else if (name.equals("short")) {
				retCls = Short.class;
			} else if (name.equals("int")) {
				retCls = Integer.class;
			} else if (name.equals("long")) {
				retCls = Long.class;
			} else if (name.equals("float")) {
				retCls = Float.class;
			} else if (name.equals("double")) {
				retCls = Double.class;
			} else {
				retCls = null;
			}
		} else {
			retCls = cls;
		}

		return retCls;
	}
}
