/*
 * Holds an integer point and converts it to and from a JSON object with the keys x and y.
 */
package app.docreader.result;

import org.json.JSONObject;

public class Point2 {
    public int x;
    public int y;

    public Point2() {
    }

    public Point2(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Null input gives null; missing coordinates read as 0.
     */
    public static Point2 fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new Point2(json.optInt("x"), json.optInt("y"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Any exception thrown by put is swallowed, so the returned object may lack a key rather
        // than throwing.
        try {
            json.put("x", x);
            json.put("y", y);
        } catch (Exception ignored) {
        }
        return json;
    }
}
