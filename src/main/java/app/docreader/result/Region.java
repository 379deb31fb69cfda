/*
 * Rectangle edges parsed from JSON. A null object gives null, and each absent or non-numeric key
 * becomes 0 through optInt.
 */
package app.docreader.result;

import org.json.JSONObject;

public class Region {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public static Region fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Region region = new Region();
        region.left = json.optInt("left");
        region.top = json.optInt("top");
        region.right = json.optInt("right");
        region.bottom = json.optInt("bottom");
        return region;
    }
}
