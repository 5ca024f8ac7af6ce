/*
 * Stand-in for com.Prominic.util.Props, a library that cannot be had here; written from WelviBex's calls.
 * Static settings lookup over an ordered group of Properties: the first set that holds a key wins.
 */
package com.Prominic.util;

import java.util.Properties;

public class Props {

	private static Properties[] group = new Properties[0];

	public static void setPropertiesGroup(Properties[] props) {
		group = props;
	}

	public static boolean exists(String key) {
		return getString(key) != null;
	}

	/**
	 * @return the value of the first set that holds the key, null when none does
	 */
	public static String getString(String key) {
		for (int i = 0; i < group.length; i++) {
			String value = group[i].getProperty(key);
			if (value != null)
				return value;
		}
		return null;
	}

	/**
	 * @return true for true, yes, on or 1 in any case, false otherwise
	 */
	public static boolean getBoolean(String key) {
		String value = getString(key);
		if (value == null)
			return false;
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("on") || value.equals("1");
	}

	/**
	 * @return the value as a number, 0 when the key is absent
	 */
	public static int getInt(String key) {
		String value = getString(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
