package app.docreader.result;

import org.json.JSONObject;

/**
 * The one document candidate the core chose: its format and page.
 */
public class Id3TagInfo {
    public int tagType;
    public int pageIndex;

    public static Id3TagInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Id3TagInfo info = new Id3TagInfo();
        info.tagType = json.optInt("docFormat");
        info.pageIndex = json.optInt("page_idx");
        return info;
    }
}
