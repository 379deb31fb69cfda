package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * Hides the soft keyboard, and reads the app version and this install's device id that the
 * REST calls send.
 */
public abstract class KeyboardUtils {

    public static void hideKeyboard(Context context, Activity activity) {
        if (context == null || activity == null) {
            return;
        }
        View focused = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && focused != null) {
            manager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** The versionName of the package; empty when it can't be read. */
    public static String getAppVersion(Activity activity) {
        try {
            String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A random id made on first use and kept in this app's preferences. */
    public static synchronized String getDeviceId(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("gidv-pref", Context.MODE_PRIVATE);
        String id = prefs.getString("DeviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("DeviceId", id).apply();
        }
        return id;
    }
}
