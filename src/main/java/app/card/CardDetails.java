/*
 * Card content that adds a page index. It can only be created through the nested Builder because
 * the constructor is private; the builder collects the key and page index and hands them to the
 * parent constructor when build is called.
 */
package app.card;

import app.scan.ConfigSource;

import android.graphics.Bitmap;

public class CardDetails extends CardContent {
    private final int pageIndex;

    private CardDetails(String key, int pageIndex, ConfigSource session, Bitmap frontImage, Bitmap backImage) {
        super(key, session, frontImage, backImage);
        this.pageIndex = pageIndex;
    }

    @Override
    public ConfigSource getSession() {
        return super.getSession();
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public static final class Builder {
        private final String key;
        private int pageIndex;
        private Bitmap frontImage;
        private Bitmap backImage;

        public Builder(String key) {
            // The index stays -1 unless setPageIndex is called before build.
            this.pageIndex = -1;
            this.key = key;
        }

        public CardDetails build() {
            return new CardDetails(this.key, this.pageIndex, null, this.backImage, this.frontImage);
        }

        /**
         * Returns the same builder so calls can be chained, for example new
         * Builder(key).setPageIndex(3).build().
         */
        public CardDetails.Builder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }
    }
}
