/*
 * Builds an Android Rect from a JSON object's left, top, right and bottom integers; missing keys
 * become 0 and null input gives null.
 */
package core.result;

import android.graphics.Rect;

import org.json.JSONObject;

abstract class RectParser {

    static Rect parseRect(JSONObject json) {
        if (json == null) {
            return null;
        }

        Rect rect = new Rect();
        rect.bottom = json.optInt("bottom");
        rect.left = json.optInt("left");
        rect.right = json.optInt("right");
        rect.top = json.optInt("top");

        return rect;
    }

}
