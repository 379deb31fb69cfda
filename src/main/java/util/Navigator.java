package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app: starts target as the root of a new task and finishes the given activity.
 */
public abstract class Navigator {

    public static void restartApp(Activity activity, Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (activity != null) {
            activity.finish();
        }
    }
}
