// Stand-in for the Youbora SDK's utils.YouboraLog: its log, written to android.util.Log above a chosen level.
package com.npaw.plugin.utils;

import android.util.Log;

public class YouboraLog {

    private static final String TAG = "Youbora";

    public enum YouboraLogLevel {
        ERROR, DEBUG
    }

    private static YouboraLogLevel level = YouboraLogLevel.ERROR;

    public static void setLogLevel(YouboraLogLevel logLevel) {
        level = logLevel;
    }

    public static void debug(String message) {
        if (level == YouboraLogLevel.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
