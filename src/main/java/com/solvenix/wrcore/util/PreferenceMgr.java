/*
 * Wraps the app's private shared preferences file, which holds the install's unique id and a
 * first-launch flag.
 */
package com.solvenix.wrcore.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceMgr {
    private Logger2 logger = Logger2.getInstance();

    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PreferenceMgr(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(
                "wr-verifyid-pref",
                Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when no id has been stored; getOrCreateUniqueId treats that as blank
     * and creates one.
     */
    String getUniqueId() {
        return prefs.getString("PREF_UNIQUE_ID", "");
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true until setFirstTimeLaunch stores a value.
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    void setUniqueId(String uniqueId) {
        editor = prefs.edit();
        editor.putString("PREF_UNIQUE_ID", uniqueId);
        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // following getUniqueId already sees the new id.
        editor.apply();
    }

    public void setFirstTimeLaunch(boolean isFirstTimeLaunch) {
        logger.debug("PreferenceMgr","setFirstTimeLaunch: Setting first time launch to " + Boolean.toString(isFirstTimeLaunch));
        editor = prefs.edit();
        editor.putBoolean("IsFirstTimeLaunch", isFirstTimeLaunch);
        editor.apply();
    }
}
