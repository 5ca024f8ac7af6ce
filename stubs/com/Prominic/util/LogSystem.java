/*
 * Stand-in for com.Prominic.util.LogSystem, a library that cannot be had here; written from WelviBex's calls.
 * Writes normal, debug and error lines to standard output, or to the PrintWriter it is made with.
 */
package com.Prominic.util;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogSystem {

	private PrintWriter out;
	private boolean normal = true;
	private boolean debug;
	private boolean warning;
	private boolean error = true;
	private boolean timeStamp;
	private boolean showSign;
	private boolean copyToConsole;
	private boolean flush = true;
	private boolean trace;
	private boolean names;

	/** Writes to standard output */
	public LogSystem() {
	}

	public LogSystem(PrintWriter out) {
		this.out = out;
	}

	public void setNormal(boolean value) { normal = value; }
	public void setDebug(boolean value) { debug = value; }
	public void setWarning(boolean value) { warning = value; }
	public void setError(boolean value) { error = value; }
	public void setTimeStamp(boolean value) { timeStamp = value; }
	public void setShowSign(boolean value) { showSign = value; }
	public void setCopyToConsole(boolean value) { copyToConsole = value; }
	public void setFlush(boolean value) { flush = value; }
	public void setTrace(boolean value) { trace = value; }
	public void setNames(boolean value) { names = value; }

	synchronized void write(char sign, String text, Throwable t) {
		if ((sign == 'M' && !normal) || (sign == 'D' && !debug) || (sign == 'E' && !error))
			return;
		StringBuilder line = new StringBuilder();
		if (timeStamp)
			line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(' ');
		if (showSign)
			line.append(sign).append(' ');
		if (names)
			line.append('[').append(Thread.currentThread().getName()).append("] ");
		line.append(text);
		if (t != null)
			line.append(t);
		String done = line.toString();
		if (out == null || copyToConsole) {
			System.out.println(done);
			if (t != null && trace)
				t.printStackTrace(System.out);
		}
		if (out != null) {
			out.println(done);
			if (t != null && trace)
				t.printStackTrace(out);
			if (flush)
				out.flush();
		}
	}
}
