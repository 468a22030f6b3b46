/*
 * Writes to Logcat under one tag. info is dropped unless GalroVexConstants.DEBUG is true, while
 * warn and error always print. String.valueOf turns a null message into "null", and the
 * two-argument forms join the parts as title + ": " + msg.
 */
package cn.galrovex.basic.utils;

import android.util.Log;

import cn.galrovex.basic.GalroVexConstants;

/**
 * The SDK's log lines, under one tag. Info lines print only after GalroVexService.onDebug.
 */
public class LogAgent {

    private static final String TAG = "GalroVex";

    public static void info(String msg) {
        if (GalroVexConstants.DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void info(String title, String msg) {
        info(title + ": " + msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String title, String msg) {
        error(title + ": " + msg);
    }
}
