/*
 * All public methods end in write at a fixed priority per method. Only debug checks the flags,
 * writing when enabled or debugEnabled is true; every other method writes regardless, and
 * error(Throwable), logError, logException and f only forward to log or error.
 */
package util;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The document reader's one logger: every logging name its files use points here. Lines go to
 * logcat while consoleOutput is set, and to the file logger that setLogger hands in.
 */
public final class Logger2 {
    private static final String TAG = "DocumentReader";

    public static boolean enabled;
    public static boolean debugEnabled;
    public static boolean consoleOutput = true;
    private static Logger fileLogger;

    private Logger2() {
    }

    public static void setLogger(Logger logger) {
        fileLogger = logger;
    }

    private static void write(int priority, String message, Throwable error) {
        if (consoleOutput) {
            // With an error the console text gets the stack trace appended; String.valueOf turns a
            // null message into "null".
            Log.println(priority, TAG, error == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(error));
        }
        // Read once into a local so the null check and the call use the same logger even if
        // setLogger runs meanwhile.
        Logger logger = fileLogger;
        if (logger != null) {
            // ERROR and above map to SEVERE, WARN to WARNING and anything else to INFO, so a debug
            // message reaches the file at INFO.
            logger.log(priority >= Log.ERROR ? Level.SEVERE : priority == Log.WARN ? Level.WARNING : Level.INFO, message, error);
        }
    }

    public static void log(String message) {
        write(Log.INFO, message, null);
    }

    public static void log(String tag, String message) {
        write(Log.INFO, tag + ": " + message, null);
    }

    public static void log(Throwable error) {
        write(Log.ERROR, String.valueOf(error), error);
    }

    public static void debug(String message) {
        if (debugEnabled || enabled) {
            write(Log.DEBUG, message, null);
        }
    }

    public static void info(String message) {
        write(Log.INFO, message, null);
    }

    public static void warn(String message) {
        write(Log.WARN, message, null);
    }

    public static void error(String message) {
        write(Log.ERROR, message, null);
    }

    public static void error(Throwable error) {
        log(error);
    }

    public static void logError(Throwable error) {
        log(error);
    }

    public static void logException(Throwable error) {
        log(error);
    }

    public static void f(String message) {
        error(message);
    }
}
