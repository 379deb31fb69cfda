/*
 * Static helpers for app identity: a per-install identifier kept in shared preferences through
 * PreferenceMgr, a fixed version string, and the version name read from the package manager.
 */
package com.solvenix.wrcore.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.UUID;

public abstract class AppHelper {

    /**
     * Synchronized on the class so that two callers in one process cannot both see a blank id and
     * store different UUIDs. Once an id is saved, later calls return the stored value.
     */
    public static synchronized String getOrCreateUniqueId(Context context) {
        PreferenceMgr pref = new PreferenceMgr(context);
        String uniqueId = pref.getUniqueId();

        if (TextFormatUtil.isBlank(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            pref.setUniqueId(uniqueId);
        }

        return uniqueId;
    }

    public static String getAppVersion() {
        return "5.2.1014";
    }

    public static String getVersionName(Activity activity) {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String packageVersion = packageInfo.versionName;
            Logger2.instance.info("Helper", "checkAppVersion: App version is " + packageVersion);
            return packageVersion;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger2.instance.errorWithException("Helper", "Unable to get package info", e);
            // A missing package gives an empty string instead of an exception.
            return "";
        }
    }

}
