/*
 * Thin wrappers over android.util.Log at the info, error and warning levels. logThrowable prints
 * to standard error instead of going through Log.
 */
package com.tradplus.ads;

import android.util.Log;

public class LogUtils {

	public static void logInfo(String tag, String info){
		Log.i(tag, info);
	}

	public static void logError(String tag, String info){
		Log.e(tag, info);
	}

	public static void logWarning(String tag, String info){
		Log.w(tag, info);
	}

	public static void logThrowable(Throwable throwable){
		throwable.printStackTrace();
	}
}
