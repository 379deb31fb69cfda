/*
 * Reads page_idx and turns each entry of List into a FeatureResult, keeping their order. Entries
 * for which FeatureResult.fromJson returns null are dropped. Null input gives null, and a missing
 * List gives an empty list.
 */
package app.docreader.result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The image-quality list of one page: its FeatureResults.
 */
public class LineBlock {
    public int pageIndex;
    /**
     * This is a raw list, but it only ever holds FeatureResult objects.
     */
    public List items = new ArrayList();

    public static LineBlock fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        LineBlock block = new LineBlock();
        block.pageIndex = json.optInt("page_idx");
        JSONArray list = json.optJSONArray("List");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                FeatureResult item = FeatureResult.fromJson(list.optJSONObject(i));
                if (item != null) {
                    block.items.add(item);
                }
            }
        }
        return block;
    }
}
