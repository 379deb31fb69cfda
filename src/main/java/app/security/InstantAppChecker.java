/*
 * Reports whether the app runs as an instant app and caches the answer for the application context
 * it was computed with. The method is synchronized, so the two static cache fields are read and
 * written together.
 */
package app.security;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppChecker {
    private static Context cachedContext = null;
    private static Boolean cachedIsInstantApp = null;

    public static synchronized boolean isInstantApp2(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A hit needs the very same application context object; a different context recomputes and
        // replaces the cache.
        if (cachedContext != null && cachedIsInstantApp != null && cachedContext == applicationContext) {
            return cachedIsInstantApp;
        } else {
            // Cleared first, so if the platform call below throws, the cache stays empty and the
            // next call recomputes.
            cachedIsInstantApp = null;
            boolean isAtLeastO = PlatformVersion.isAtLeastO();
            if (isAtLeastO) {
                cachedIsInstantApp = applicationContext.getPackageManager().isInstantApp();
            } else {
                // Older platforms: detect the instant apps runtime by probing for its class.
                try {
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    cachedIsInstantApp = Boolean.TRUE;
                } catch (ClassNotFoundException e) {
                    cachedIsInstantApp = Boolean.FALSE;
                }
            }

            // The context is stored only after a result exists, which pairs each cached answer
            // with its context.
            cachedContext = applicationContext;
            return cachedIsInstantApp;
        }
    }
}
