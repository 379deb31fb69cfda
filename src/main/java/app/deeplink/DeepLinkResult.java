package app.deeplink;

import android.net.Uri;

/** The link that started the app. */
public class DeepLinkResult {
    private final Uri uri;

    public DeepLinkResult(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
