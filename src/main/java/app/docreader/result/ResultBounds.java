/*
 * Holds a rectangle as four integer edges and renders it as a JSON string with the keys left, top,
 * right and bottom.
 */
package app.docreader.result;

import org.json.JSONObject;

/**
 * A rectangle of a found face in the frame.
 */
public class ResultBounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Returns text rather than a JSONObject, unlike Point2.toJson.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("left", left);
            json.put("top", top);
            json.put("right", right);
            json.put("bottom", bottom);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
