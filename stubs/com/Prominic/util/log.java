/*
 * Stand-in for com.Prominic.util.log, a library that cannot be had here; written from WelviBex's calls.
 * Static front of the process-wide LogSystem.
 */
package com.Prominic.util;

public class log {

	private static LogSystem logSystem = new LogSystem();

	public static LogSystem getLogSystem() {
		return logSystem;
	}

	public static void setLogSystem(LogSystem ls) {
		logSystem = ls;
	}

	public static void msg(String text) {
		logSystem.write('M', text, null);
	}

	public static void dbg(String text) {
		logSystem.write('D', text, null);
	}

	public static void err(String text) {
		logSystem.write('E', text, null);
	}

	public static void err(String text, Throwable t) {
		logSystem.write('E', text, t);
	}
}
