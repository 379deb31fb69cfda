package app.docreader.result;

import org.json.JSONObject;

/**
 * The visible digital seal (VDS-NC) read from the chip, kept as its JSON.
 */
public class PageHeader {
    public JSONObject data;

    public static PageHeader fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PageHeader header = new PageHeader();
        header.data = json;
        return header;
    }
}
