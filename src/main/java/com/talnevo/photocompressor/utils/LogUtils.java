package com.talnevo.photocompressor.utils;

import android.util.Log;

/**
 * Static wrappers around android.util.Log, each gated on printLog. When printLog is false, nothing
 * is logged and buildMessage is never called.
 */
public class LogUtils {

	private LogUtils() {
		/* can't be instantiated */
	}

	/** Tag String */
	protected static final String TAG = "Super Share";
	/** whether output log or not */
	protected static boolean printLog;

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * 
	 * @param msg
	 */
	public static void verbose(String msg) {
		if (printLog) {
			Log.v(TAG, buildMessage(msg));
		}
	}

	/**
	 * Send a {@link Log#VERBOSE} log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void verboseWithTag(String tag, String msg) {
		// The tag variants skip buildMessage, so their output has no caller prefix.
		if (printLog) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Send a {@link Log#VERBOSE} log message and log the exception.
	 * 
	 * @param msg
	 * @param tr
	 *            An exception to log
	 */
	public static void verboseWithThrowable(String msg, Throwable tr) {
		if (printLog) {
			Log.v(TAG, buildMessage(msg), tr);
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 * 
	 * @param msg
	 */
	public static void debug(String msg) {
		if (printLog) {
			msg = buildMessage(msg);
			// Long text is written as several entries of at most 1000 characters each. For
			// example, a 2500-character message is logged as 0-1000, 1000-2000 and 2000-2500.
			int max_str_length = 1000;
			// split long messages into chunks of max_str_length
			for (int i = 0; i * max_str_length < msg.length(); i++) {
				int start = i * max_str_length;
				int end = (i + 1) * max_str_length;
				if (end > msg.length()) {
					end = msg.length();
				}
				Log.d(TAG, msg.substring(start, end));
			}
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void debugWithTag(String tag, String msg) {
		if (printLog) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Send a {@link Log#DEBUG} log message and log the exception.
	 * 
	 * @param msg
	 * @param tr
	 *            An exception to log
	 */
	public static void debugWithThrowable(String msg, Throwable tr) {
		if (printLog) {
			Log.d(TAG, buildMessage(msg), tr);
		}
	}

	/**
	 * Send an {@link Log#INFO} log message.
	 * 
	 * @param msg
	 */
	public static void info(String msg) {
		if (printLog) {
			Log.i(TAG, buildMessage(msg));
		}
	}

	/**
	 * Send an {@link Log#INFO} log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void infoWithTag(String tag, String msg) {
		if (printLog) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Send a {@link Log#INFO} log message and log the exception.
	 * 
	 * @param msg
	 * @param tr
	 *            An exception to log
	 */
	public static void infoWithThrowable(String msg, Throwable tr) {
		if (printLog) {
			Log.i(TAG, buildMessage(msg), tr);
		}
	}

	/**
	 * Send an {@link Log#ERROR} log message.
	 * 
	 * @param msg
	 */
	public static void error(String msg) {
		if (printLog) {
			Log.e(TAG, buildMessage(msg));
		}
	}

	/**
	 * Send an {@link Log#WARN} log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void warnWithTag(String tag, String msg) {
		if (printLog) {
			Log.w(tag, msg);
		}
	}
	

	/**
	 * Send an {@link Log#WARN} log message.
	 * 
	 * @param msg
	 */
	public static void warn(String msg) {
		if (printLog) {
			Log.w(TAG, buildMessage(msg));
		}
	}

	/**
	 * Send an {@link Log#WARN} log message and log the exception.
	 * 
	 * @param msg
	 * @param tr
	 *            An exception to log
	 */
	public static void warnWithThrowable(String msg, Throwable tr) {
		if (printLog) {
			Log.w(TAG, buildMessage(msg), tr);
		}
	}

	/**
	 * Send a {@link Log#WARN} log message for the exception only.
	 * 
	 * @param tr
	 *            An exception to log
	 */
	public static void warnThrowableOnly(Throwable tr) {
		if (printLog) {
			// An empty message still gets the caller prefix, so the log line shows where the
			// exception was reported.
			Log.w(TAG, buildMessage(""), tr);
		}
	}

	/**
	 * Send an {@link Log#ERROR} log message.
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void errorWithTag(String tag, String msg) {
		if (printLog) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Send a {@link Log#ERROR} log message and log the exception.
	 * 
	 * @param msg
	 * @param tr
	 *            An exception to log
	 */
	public static void errorWithThrowable(String msg, Throwable tr) {
		if (printLog) {
			Log.e(TAG, buildMessage(msg), tr);
		}
	}

	/**
	 * Prefixes the message with the caller's Class.method(). Index 2 relies on stack depth: [0] is
	 * buildMessage, [1] is the LogUtils wrapper and [2] is its caller. Calling this directly, or
	 * through an extra helper layer, points the prefix at the wrong frame.
	 */
	protected static String buildMessage(String msg) {
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		return new StringBuilder().append(caller.getClassName()).append('.').append(caller.getMethodName())
				.append("(): ").append(msg).toString();
	}
}
