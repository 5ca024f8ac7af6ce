/*
 * Stand-in for com.Prominic.util.ArgTool, a library that cannot be had here; written from WelviBex.checkArguments.
 */
package com.Prominic.util;

public class ArgTool {

	/**
	 * @return 1 when arg is the short form, 2 when it is the long form (or the long form followed by =value;
	 *         a long form ending in = matches by prefix), 0 otherwise, -1 when the call cannot be judged
	 */
	public static int compareArgument(String arg, String shortForm, String longForm) {
		if (arg == null || (shortForm == null && longForm == null))
			return -1;
		if (arg.equals(shortForm))
			return 1;
		if (longForm != null) {
			if (longForm.endsWith("=") ? arg.startsWith(longForm)
					: arg.equals(longForm) || arg.startsWith(longForm + "="))
				return 2;
		}
		return 0;
	}

	/**
	 * @return the text after the first =, null when there is none
	 */
	public static String getArgValue(String arg) {
		int sep = arg.indexOf('=');
		return sep < 0 ? null : arg.substring(sep + 1);
	}
}
