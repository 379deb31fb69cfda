/*
 * Parses barcode info JSON. Null input gives null, and a missing page_idx reads as 0. Each object
 * in List is kept unchanged.
 */
package app.docreader.result;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The barcode info container: the decoded barcode items, each kept as its JSON object.
 */
public class DocumentMeta {
    public int pageIndex;
    public List items = new ArrayList();

    public static DocumentMeta fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        DocumentMeta meta = new DocumentMeta();
        meta.pageIndex = json.optInt("page_idx");
        JSONArray list = json.optJSONArray("List");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optJSONObject returns null for entries that are not objects. Those entries are
                // skipped, so items can be shorter than List.
                JSONObject item = list.optJSONObject(i);
                if (item != null) {
                    meta.items.add(item);
                }
            }
        }
        return meta;
    }
}
