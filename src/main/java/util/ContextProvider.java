/*
 * Looks up the running Application by reflectively calling the static currentApplication method of
 * the hidden framework class android.app.ActivityThread.
 */
package util;

import android.content.Context;

import reflection.ReflectionUtils;

/**
 * The application's context, for code that is handed none.
 */
public final class ContextProvider {
    private ContextProvider() {
    }

    public static Context get() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) ReflectionUtils.invoke(activityThread, ReflectionUtils.findMethod(activityThread, "currentApplication"));
        } catch (ClassNotFoundException e) {
            // Only a missing class is caught here: it is logged and null is returned.
            Logger2.logException(e);
            return null;
        }
    }
}
