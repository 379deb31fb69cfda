/*
 * Reads an element holding result and source images as PageImage lists, each from an "Images"
 * array nested under "ResultImages" or "SourceImage", plus an area, a light index and reserved
 * integers.
 */
package app.result;

import app.docreader.result.PageImage;
import app.docreader.result.Region;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultImageElement extends ElementBase {
    public List<PageImage> resultImages = new ArrayList<>();
    public List<PageImage> sourceImages = new ArrayList<>();
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int lightIndex;
    /**
     * Read from the element's own "Result" key, separate from the inherited result that comes from
     * "ElementResult" and feeds PageResult.combinedResult.
     */
    public int result2;
    public Region area;

    public static ResultImageElement parseResultImageElement(JSONObject obj) {
        if (obj != null) {
            ElementBase element = fromJson(obj);
            ResultImageElement result = new ResultImageElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            result.reserved1 = obj.optInt("Reserved1");
            result.reserved2 = obj.optInt("Reserved2");
            result.reserved3 = obj.optInt("Reserved3");
            result.lightIndex = obj.optInt("LightIndex");
            result.result2 = obj.optInt("Result");
            result.area = Region.fromJson(obj.optJSONObject("Area"));
            // Replaces the initialized list with a fresh one, so the list is empty, not null, when
            // the key is missing.
            result.resultImages = new ArrayList<>();
            if (obj.has("ResultImages")) {
                JSONArray images = obj.optJSONObject("ResultImages").optJSONArray("Images");
                if (images != null) {
                    for (int i = 0; i < images.length(); i++) {
                        // Null PageImage results are skipped, so the list can be shorter than the
                        // JSON array.
                        PageImage item = PageImage.fromJson(images.optJSONObject(i));
                        if (item != null) result.resultImages.add(item);
                    }
                }
            }
            result.sourceImages = new ArrayList<>();
            if (obj.has("SourceImage")) {
                // The key here is the singular "SourceImage", unlike "ResultImages" above.
                JSONArray images = obj.optJSONObject("SourceImage").optJSONArray("Images");
                if (images != null) {
                    for (int i = 0; i < images.length(); i++) {
                        PageImage item = PageImage.fromJson(images.optJSONObject(i));
                        if (item != null) result.sourceImages.add(item);
                    }
                }
            }

            return result;
        } else {
            return null;
        }
    }
}
