package app.deeplink;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the hosted dynamic-link service that resolved deferred links (an outside service):
 * here the link is the intent's own data URI, or null without one.
 */
public class DeepLinks {
    private static final DeepLinks instance = new DeepLinks();

    public static DeepLinks getInstance() {
        return instance;
    }

    public Task<DeepLinkResult> resolve(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        return Tasks.forResult(new DeepLinkResult(intent.getData()));
    }
}
