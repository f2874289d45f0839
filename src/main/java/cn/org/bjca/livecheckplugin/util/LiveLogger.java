/*
 * Sends every liveness message to Logcat at debug level under one tag.
 */
package cn.org.bjca.livecheckplugin.util;

import android.util.Log;

/**
 * 活体检测日志
 */
public final class LiveLogger {

    private static final String TAG = "LiveCheck";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
