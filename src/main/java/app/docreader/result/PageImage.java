/*
 * Builds a bitmap holder from JSON by Base64-decoding the image string into the inherited data
 * field.
 */
package app.docreader.result;

import android.util.Base64;

import com.ralnevio.documentreader.api.internal.utils.DocReaderBitmap;

import org.json.JSONObject;

public class PageImage extends DocReaderBitmap {

    public static PageImage fromJson(JSONObject json) {
        if (json == null)
            return null;

        PageImage result = new PageImage();
        String imageBytes = json.optString("image");

        // Base64.decode throws IllegalArgumentException on malformed input, and this method does
        // not catch it.
        result.data = Base64.decode(imageBytes, Base64.NO_WRAP | Base64.NO_PADDING);

        return result;
    }

}
