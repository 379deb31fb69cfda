package app.docreader.result;

import android.util.Base64;

import com.ralnevio.documentreader.api.internal.utils.DocReaderBitmap;

import org.json.JSONObject;

/**
 * One image of the Images container: field type, source, page and light of the picture.
 */
public class Id3Frame extends DocReaderBitmap {
    public int type;
    public int index;
    public int mode;
    public int count;

    /**
     * Null input gives null. The image is Base64 under "value".
     */
    public static Id3Frame fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Id3Frame frame = new Id3Frame();
        frame.type = json.optInt("fieldType");
        frame.index = json.optInt("source");
        frame.mode = json.optInt("page_idx");
        frame.count = json.optInt("lightIndex");
        String value = json.optString("value");
        frame.data = value.isEmpty() ? null : Base64.decode(value, Base64.DEFAULT);
        return frame;
    }
}
