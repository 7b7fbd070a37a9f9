/*
 * Wraps android.util.Log so that every level writes only when LOG_ON_OFF is true; with the flag
 * set to false, all of these calls do nothing.
 */
package com.synerix.intention.common;

import android.util.Log;

/**
 * 打印调试信息工具类
 */
public class DeLog {
	
    /**
     * Single switch for every method below; setting it to true sends output to logcat.
     */
    public static final boolean LOG_ON_OFF = false;
    
    public static void v(String TAG, String logMe) {
        if (LOG_ON_OFF) {
            Log.v(TAG, logMe);
        }
    }

    public static void d(String TAG, String LogMe) {
        if (LOG_ON_OFF) {
            Log.d(TAG, LogMe);
        }
    }

    public static void i(String TAG, String logMe) {
        if (LOG_ON_OFF) {
            Log.i(TAG, logMe);
        }
    }

    public static void w(String TAG, String logMe) {
        if (LOG_ON_OFF) {
            Log.w(TAG, logMe);
        }
    }

    public static void e(String TAG, String logMe) {
        if (LOG_ON_OFF) {
            Log.e(TAG, logMe);
        }
    }

    /**
     * Only the message is passed to Log; the exception argument is not.
     */
    public static void e(String tag, String string, Exception e) {
        if (LOG_ON_OFF) {
            Log.e(tag, string);
        }
    }
}
