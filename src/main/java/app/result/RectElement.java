/*
 * Reads an element holding one rectangle, taken from the "ElementRect" object, on top of the
 * shared status fields.
 */
package app.result;

import app.docreader.result.Region;

import org.json.JSONObject;

public class RectElement extends ElementBase {
    public Region rect = new Region();

    public static RectElement parseRectElement(JSONObject obj) {
        if (obj != null) {
            // Is non-null here because obj is non-null, so the shared fields are always copied.
            ElementBase element = fromJson(obj);
            RectElement result = new RectElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            // The initial Region is always replaced here by whatever Region.fromJson returns for
            // "ElementRect".
            result.rect = Region.fromJson(obj.optJSONObject("ElementRect"));
            return result;
        } else {
            return null;
        }
    }
}
