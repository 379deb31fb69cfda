/*
 * A single shared instance comes from getInstance, while the enabled flag is static, so setEnabled
 * affects the instance methods and the static d alike. Several instance methods only forward:
 * debug to d, notice to info and warning to warn.
 */
package util;

import android.util.Log;

/**
 * The app's logger. Every method writes to android.util.Log only while enabled is true;
 * MainApp turns it off for release.
 */
public class AppLogger {
    /**
     * Starts true, so messages are written until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    private AppLogger() {
    }

    public static AppLogger getInstance() {
        return InstanceHolder.instance;
    }

    public static void setEnabled(boolean enabled) {
        AppLogger.enabled = enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public void debug(String tag, String message) {
        d(tag, message);
    }

    public void verbose(String tag, String message) {
        if (enabled) {
            Log.v(tag, message);
        }
    }

    public void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public void notice(String tag, String message) {
        info(tag, message);
    }

    public void warn(String tag, String message) {
        if (enabled) {
            Log.w(tag, message);
        }
    }

    public void warning(String tag, String message) {
        warn(tag, message);
    }

    public void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(tag, message, throwable);
        }
    }

    /**
     * The holder class loads on the first getInstance call, and the JVM's class initialisation
     * creates the instance exactly once.
     */
    private static abstract class InstanceHolder {
        private static final AppLogger instance = new AppLogger();
    }
}
