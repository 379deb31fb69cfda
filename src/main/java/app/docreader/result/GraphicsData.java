/*
 * Builds the image list from fieldList through Id3Frame.fromJson. Null input gives null, and a
 * missing fieldList gives an empty list.
 */
package app.docreader.result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Images container: its fieldList as Id3Frames, in order.
 */
public class GraphicsData {
    public List items = new ArrayList();

    public static GraphicsData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        GraphicsData graphics = new GraphicsData();
        JSONArray list = json.optJSONArray("fieldList");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, Id3Frame.fromJson
                // turns that into null, and the entry is skipped.
                Id3Frame frame = Id3Frame.fromJson(list.optJSONObject(i));
                if (frame != null) {
                    graphics.items.add(frame);
                }
            }
        }
        return graphics;
    }
}
