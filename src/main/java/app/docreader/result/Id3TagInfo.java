package app.docreader.result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The one document candidate the core chose: its format and page.
 */
public class Id3TagInfo {
    public int tagType;
    public int pageIndex;
    public String name;
    public int documentId;
    public String icaoCode;
    public int[] fdsIds;
    public int documentType;
    public int documentFormat;
    public boolean hasMrz;
    public String description;
    public String year;
    public String countryName;
    public boolean deprecated;

    public static Id3TagInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Id3TagInfo info = new Id3TagInfo();
        info.tagType = json.optInt("docFormat");
        info.pageIndex = json.optInt("page_idx");
        info.name = json.optString("DocumentName", null);
        info.documentId = json.optInt("ID");
        info.icaoCode = json.optString("ICAOCode", null);
        JSONArray fdsIds = json.optJSONArray("FDSID");
        if (fdsIds != null) {
            info.fdsIds = new int[fdsIds.length()];
            for (int i = 0; i < fdsIds.length(); i++) {
                info.fdsIds[i] = fdsIds.optInt(i);
            }
        }
        info.documentType = json.optInt("dType");
        info.documentFormat = json.optInt("dFormat");
        info.hasMrz = json.optBoolean("dMRZ");
        info.description = json.optString("dDescription", null);
        info.year = json.optString("dYear", null);
        info.countryName = json.optString("dCountryName", null);
        info.deprecated = json.optBoolean("isDeprecated");
        return info;
    }
}
