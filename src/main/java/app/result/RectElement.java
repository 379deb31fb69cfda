package app.result;

import app.docreader.result.Rect2;

import org.json.JSONObject;

/**
 * Element holding one rectangle, used by most rectangle-type page checks.
 */
public class RectElement extends ElementBase {
    public Rect2 rect = new Rect2();

    public static RectElement parseRectElement(JSONObject obj) {
        if (obj != null) {
            ElementBase element = fromJson(obj);
            RectElement result = new RectElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            // The initial Rect2 is always replaced here by whatever Rect2.fromJson returns for
            // "ElementRect".
            result.rect = Rect2.fromJson(obj.optJSONObject("ElementRect"));
            return result;
        } else {
            return null;
        }
    }
}
