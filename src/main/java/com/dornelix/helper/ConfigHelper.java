/*
 * Loads /config.properties from the classpath once, when the class is first used, into a shared
 * Properties object and offers typed lookups on it. Every getter goes through GetString, which
 * decodes the raw value again as m_charset. A load failure is only printed, so every lookup then
 * gives null, or false for booleans.
 */
package com.dornelix.helper;

import java.util.Properties;

public class ConfigHelper {
	public static Properties m_props = new Properties();
	public static String m_charset = "UTF-8" ;
	static
	{
		try
		{
			m_props.load(ConfigHelper.class.getResourceAsStream("/config.properties")) ;
		}
		catch (Exception ex)
		{
			System.out.println("SystemConfig加载系统属性文件[/config.properties]时出错：" + ex.getMessage()) ;
		}
	}
	public static String config(String key){
		return GetString(key);
	}
	public static void main(String ...strings ){
		System.out.println(m_charset);
		System.out.println(GetString("project_title"));
	}
	/**
	 * 通过关键字获取配置文件的属性 
	 * @param key 关键字
	 * @return
	 */
	public static String GetString(String key)
	{
		String value = m_props.getProperty(key);
		if(value != null){
			try
			{
				// Properties.load from a stream reads bytes as ISO-8859-1, so the original bytes
				// are recovered and decoded as m_charset to restore non-Latin text in the file.
				value = new String(value.getBytes("ISO-8859-1"), m_charset);
			}
			catch (Exception ex)
			{
				System.out.println("获取配置文件[config.properties]属性["+key+""+ex.getMessage());
			}
		}
		return value;
	}

	public static Long GetLong(String key)
	{
		Long value = null ;
		try
		{
			// A missing key or non-numeric text is printed and gives null.
			value = Long.parseLong(GetString(key));
		}
		catch (Exception ex)
		{
			System.out.println("获取配置文件[config.properties]属性["+key+""+ex.getMessage());
		}
		return value ;
	}

	public static Integer GetInteger(String key)
	{
		Integer value = null ;
		try
		{
			value = Integer.parseInt(GetString(key));
		}
		catch (Exception ex)
		{
			System.out.println("获取配置文件[config.properties]属性["+key+""+ex.getMessage());
		}
		return value ;
	}

	public static Boolean GetBoolean(String key)
	{
		Boolean value = false ;
		try
		{
			String b = GetString(key) ;
			// True for "true" in any case or for "1"; a missing key makes b.equals throw, which is
			// printed and leaves false.
			value = Boolean.valueOf(b) || b.equals("1") ;
		}
		catch (Exception ex)
		{
			System.out.println("获取配置文件[config.properties]属性["+key+""+ex.getMessage());
		}
		return value ;
	}
}
