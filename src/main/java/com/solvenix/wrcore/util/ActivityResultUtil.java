/*
 * Ends the current activity and returns a result to its caller. The error code becomes the
 * activity result code, and the message is sent as the RESULT_DESCRIPTION extra. Both are logged
 * and reported first, and then the task is removed.
 */
package com.solvenix.wrcore.util;

import android.content.Intent;
import android.util.Log;

import app.ui2.BaseActivity;

/**
 * Utilities for returning to a calling application.
 */
public abstract class ActivityResultUtil {
    public static void finishWithResult(BaseActivity activity, int errorCode, String errorMessage) {
        Logger2.instance.println(Log.DEBUG, "WRActivityUtil", "Closing application with result code: " + errorCode);
        activity.reportLevel1("WRResult",
                String.format("Error Code: %d, ErrorMessage: %s", errorCode, errorMessage));

        Intent data = new Intent();
        data.putExtra("RESULT_DESCRIPTION", errorMessage);

        activity.setResult(errorCode, data);
        activity.finishAndRemoveTask();
    }
}
