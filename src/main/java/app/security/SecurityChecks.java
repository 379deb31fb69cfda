package app.security;

import android.app.Activity;

/**
 * Checks run before MainActivity starts: the app does not run as an instant app.
 */
public abstract class SecurityChecks {

    public static void run(Activity activity) {
        if (InstantAppChecker.isInstantApp2(activity)) {
            activity.finish();
        }
    }
}
