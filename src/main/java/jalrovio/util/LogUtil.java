/*
 * Filters log messages against one minimum level shared by all callers, using Android's Log
 * priorities.
 */
package jalrovio.util;

import android.util.Log;

public class LogUtil {

	/**
	 * Defaults to Log.ERROR, so only error passes; setLogLevel(Log.INFO) lets info, warn and error
	 * through, and setting forceLog to true passes every level.
	 */
	private static int logLevel = Log.ERROR;
	private static boolean forceLog = false;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	public static void setForceLog(boolean forcedLog) {
		forceLog = forcedLog;
	}

	public static void verbose(String tag, String msg) {
		if (logLevel <= Log.VERBOSE || forceLog)
			Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		if (logLevel <= Log.DEBUG || forceLog)
			Log.d(tag, msg);
	}
	public static void info(String tag, String msg) {
		if (logLevel <= Log.INFO || forceLog)
			Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (logLevel <= Log.WARN || forceLog)
			Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (logLevel <= Log.ERROR || forceLog)
			Log.e(tag, msg);
	}
}
