/*
 * Reads trimmed string settings from a resource bundle named conf, which is loaded for
 * Locale.CHINA on the first lookup and reused after that.
 */
package com.lenovo.lsf.payment.util;

import java.util.Locale;
import java.util.ResourceBundle;

public final class ConfigHelper
{
	final static String VERSION = "1.1.4";

	private static String path = "conf";

	private static ResourceBundle bundle = null;

	/**
	 * 返回指定属性的值
	 * 
	 * @param key
	 *            给定的属性名
	 * @return 属性的值
	 */
	public static String getValue(String key)
	{
		if (bundle == null)
			init();

		// If the key is missing, getObject throws MissingResourceException instead of returning
		// null.
		return bundle.getObject(key).toString().trim();
	}

	public static String getVersion()
	{
		return VERSION;
	}

	private static void init()
	{
		if (bundle == null)
			bundle = ResourceBundle.getBundle(path, Locale.CHINA);
	}
}
