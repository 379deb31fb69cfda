package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the install referrer is still to be read: true until setPending(false) is stored,
 * so it is read once per install.
 */
public class ReferrerState {
    private final SharedPreferences prefs;

    public ReferrerState(Context context) {
        prefs = context.getSharedPreferences("gidv-pref", Context.MODE_PRIVATE);
    }

    public boolean isPending() {
        return prefs.getBoolean("ReferrerPending", true);
    }

    public void setPending(boolean pending) {
        prefs.edit().putBoolean("ReferrerPending", pending).apply();
    }
}
