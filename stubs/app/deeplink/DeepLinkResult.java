package app.deeplink;

import android.net.Uri;

/** Stand-in for the dynamic-link service's result: the link that started the app. */
public class DeepLinkResult {
    private final Uri uri;

    public DeepLinkResult(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
