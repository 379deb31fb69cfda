/*
 * Abstract holder for a card's string key and its front and back bitmaps, all set once in the
 * protected constructor and exposed through getters.
 */
package app.card;

import app.scan.ConfigSource;

import android.graphics.Bitmap;

abstract class CardContent {
    private final Bitmap frontImage;
    private final Bitmap backImage;
    private final String key;

    /**
     * Subclasses supply every value, and the fields are final, so a card's key and images never
     * change after construction.
     */
    protected CardContent(String key, ConfigSource session, Bitmap frontImage, Bitmap backImage) {
        this.key = key;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    public Bitmap getBackImage() {
        return backImage;
    }

    public Bitmap getFrontImage() {
        return frontImage;
    }

    public ConfigSource getSession() {
        return null;
    }

    public String getKey() {
        return key;
    }
}
