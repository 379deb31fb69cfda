/*
 * Gated logging over android.util.Log. println filters by a static minimum level that starts at
 * WARN and can be changed with setLogLevel. The other methods write only while the static
 * debugEnabled flag is true. Because these settings are static, getInstance and the public
 * instance field behave the same.
 */
package com.solvenix.wrcore.util;

import android.util.Log;

public class Logger2 {
    private static boolean debugEnabled = false;
    private static int logLevel = Log.WARN;

    private Logger2() {
    }

    public static Logger2 getInstance() {
        return InstanceHolder.instance;
    }

    public static void setLogLevel(int logLevel) {
        Logger2.logLevel = logLevel;
    }

    public void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }

    public void errorWithException(String tag, String message, Exception ex) {
        if (debugEnabled) {
            Log.e(tag, message, ex);
        }
    }

    public void info(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public void println(int level, String tag, String message) {
        // Compares Log's numeric priorities, so with the default WARN a DEBUG or INFO call is
        // dropped while WARN and ERROR pass.
        if (level >= logLevel) {
            Log.println(level, tag, message);
        }
    }

    public void warn(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }

    private static abstract class InstanceHolder {
        private static final Logger2 instance = new Logger2();
    }

    public static final Logger2 instance = new Logger2();
}
