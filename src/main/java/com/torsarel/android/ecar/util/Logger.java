/*
 * Wraps android.util.Log and System.out in static methods that print only when the mutable
 * LOGLEVEL is strictly greater than the method's own level constant. Each of v, d, i, w and e has
 * a default-tag form using "eCar", a string-tag form and a Class form whose tag is the fully
 * qualified class name. The default-tag forms delegate to the string-tag ones, so their check
 * lives in one place. Because the test is LOGLEVEL > level, raising LOGLEVEL enables levels from
 * verbose upward: LOG_DEBUG (7) passes every check, including out (6), while LOG_PUBLISH (0)
 * silences all.
 */
package com.torsarel.android.ecar.util;

import android.util.Log;

public class Logger {
	
	public static final int LOG_PUBLISH = 0;
	public static final int LOG_DEBUG = 7;
	/**
	 * Public and non-final, so callers can change it at runtime; a value of 3, for example, prints
	 * v (1) and d (2) but not i (3), since 3 > 3 is false.
	 */
	public static int LOGLEVEL = Logger.LOG_DEBUG;
	private static final String TAG = "eCar";
	private static final int VERBOSE = 1;
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;
	private static final int SYSOUT = 6;

	private Logger() {

	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void d(Object obj) {
		// obj.toString() runs before the level check, so a null obj throws NullPointerException
		// even when logging is off.
		d(TAG, obj.toString());
	}

	public static void v(String tag, String msg) {
		if (LOGLEVEL > VERBOSE)
			Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (LOGLEVEL > DEBUG)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (LOGLEVEL > INFO)
			Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (LOGLEVEL > WARN)
			Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (LOGLEVEL > ERROR)
			Log.e(tag, msg);
	}

	public static void v(Class cls, String msg) {
		if (LOGLEVEL > VERBOSE)
			Log.v(cls.getName(), msg);
	}

	public static void d(Class cls, String msg) {
		if (LOGLEVEL > DEBUG)
			Log.d(cls.getName(), msg);
	}

	public static void i(Class cls, String msg) {
		if (LOGLEVEL > INFO)
			Log.i(cls.getName(), msg);
	}

	public static void w(Class cls, String msg) {
		if (LOGLEVEL > WARN)
			Log.w(cls.getName(), msg);
	}

	public static void e(Class cls, String msg) {
		if (LOGLEVEL > ERROR)
			Log.e(cls.getName(), msg);
	}

	/**
	 * Each out overload prints only at LOGLEVEL 7 or more, the one check that LOG_DEBUG just
	 * passes.
	 */
	public static void out(String msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Boolean msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Integer msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Long msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Double msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Float msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Character msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Short msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Byte msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}

	public static void out(Object msg) {
		if (LOGLEVEL > SYSOUT)
			System.out.println(msg);
	}
}
