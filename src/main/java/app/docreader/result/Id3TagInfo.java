/*
 * Fills one candidate from its JSON with the opt readers. Absent keys give 0, false or, for the
 * text fields, null, instead of throwing. Null input gives null.
 */
package app.docreader.result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The one document candidate the core chose: its format, page and description.
 */
public class Id3TagInfo {
    public int tagType;
    public int pageIndex;
    public String name;
    public int documentId;
    public String icao;
    /**
     * Stays null when FDSIDList is absent, but becomes an empty array when the list is present
     * with no entries. Entries that are not numbers read as 0.
     */
    public int[] fdsIds;
    public int dType;
    public int dFormat;
    public boolean dMRZ;
    public String dDescription;
    public String yearText;
    public String countryName;
    public boolean deprecated;

    public static Id3TagInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Id3TagInfo info = new Id3TagInfo();
        // The field names differ from the JSON keys: tagType takes docFormat and documentId takes
        // ID, while dFormat is read from its own key.
        info.tagType = json.optInt("docFormat");
        info.pageIndex = json.optInt("page_idx");
        info.name = json.optString("DocumentName", null);
        info.documentId = json.optInt("ID");
        info.icao = json.optString("ICAOCode", null);
        JSONArray fds = json.optJSONArray("FDSIDList");
        if (fds != null) {
            info.fdsIds = new int[fds.length()];
            for (int i = 0; i < fds.length(); i++) {
                info.fdsIds[i] = fds.optInt(i);
            }
        }
        info.dType = json.optInt("dType");
        info.dFormat = json.optInt("dFormat");
        info.dMRZ = json.optBoolean("dMRZ");
        info.dDescription = json.optString("dDescription", null);
        info.yearText = json.optString("dYear", null);
        info.countryName = json.optString("dCountryName", null);
        info.deprecated = json.optBoolean("isDeprecated");
        return info;
    }
}
