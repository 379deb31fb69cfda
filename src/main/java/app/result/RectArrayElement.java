/*
 * Reads an element that carries a list of rectangles, four integer arrays from "Width", "Length",
 * "Area" and "ColorValues", and two counts taken straight from the JSON.
 */
package app.result;

import app.docreader.result.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RectArrayElement extends ElementBase {
    /**
     * After parsing it holds only non-null regions, in the order of "RectArray".
     */
    public List<Region> rects = new ArrayList<>();
    public int expectedCount;
    /**
     * Is null, not an empty array, when "Width" is missing or empty; the same holds for lengths,
     * areas and colorValues, so callers must check before indexing.
     */
    public int[] widths;
    public int[] lengths;
    public int[] areas;
    public int[] colorValues;
    public int rectCount;

    public static RectArrayElement parseRectArrayElement(JSONObject obj) {
        if (obj != null) {
            ElementBase element = fromJson(obj);
            RectArrayElement result = new RectArrayElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            JSONArray rectArr = obj.optJSONArray("RectArray");
            if (rectArr != null) {
                // Entries that Region.fromJson turns into null are left out, so rects.size() can be
                // less than the array length.
                for (int i = 0; i < rectArr.length(); i++) {
                    Region item = Region.fromJson(rectArr.optJSONObject(i));
                    if (item != null) result.rects.add(item);
                }
            }

            JSONArray widthsArr = obj.optJSONArray("Width");
            if (widthsArr != null && widthsArr.length() > 0) {
                result.widths = new int[widthsArr.length()];
                for (int i = 0; i < widthsArr.length(); i++) {
                    // optInt turns a missing or non-numeric entry into 0, so an array like [5,
                    // "x", 7] becomes {5, 0, 7} and keeps its length.
                    int item = widthsArr.optInt(i);
                    result.widths[i] = item;
                }
            }

            JSONArray lengthsArr = obj.optJSONArray("Length");
            if (lengthsArr != null && lengthsArr.length() > 0) {
                result.lengths = new int[lengthsArr.length()];
                for (int i = 0; i < lengthsArr.length(); i++) {
                    int item = lengthsArr.optInt(i);
                    result.lengths[i] = item;
                }
            }

            JSONArray areasArr = obj.optJSONArray("Area");
            if (areasArr != null && areasArr.length() > 0) {
                result.areas = new int[areasArr.length()];
                for (int i = 0; i < areasArr.length(); i++) {
                    int item = areasArr.optInt(i);
                    result.areas[i] = item;
                }
            }

            JSONArray colorsArr = obj.optJSONArray("ColorValues");
            if (colorsArr != null && colorsArr.length() > 0) {
                result.colorValues = new int[colorsArr.length()];
                for (int i = 0; i < colorsArr.length(); i++) {
                    int item = colorsArr.optInt(i);
                    result.colorValues[i] = item;
                }
            }

            // Both counts are copied from the JSON as they are and are not checked against
            // rects.size() or the array lengths.
            result.expectedCount = obj.optInt("ExpectedCount");
            result.rectCount = obj.optInt("RectCount");

            return result;
        } else {
            return null;
        }
    }
}
