/*
 * Reads an image-comparison element: the shared status fields, a percent value, a light index, an
 * area and two PageImage objects read from "EtalonImage" and "Image".
 */
package app.result;

import app.docreader.result.PageImage;
import app.docreader.result.Region;

import org.json.JSONObject;

public class ImageMatchElement extends ElementBase {
    public int percentValue;
    public Region area;
    public int lightIndex;
    public PageImage etalonImage;
    public PageImage image;

    public static ImageMatchElement parseImageElement(JSONObject obj) {
        if (obj != null) {
            ElementBase element = fromJson(obj);
            ImageMatchElement result = new ImageMatchElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            // Missing numeric keys leave percentValue and lightIndex at 0.
            result.percentValue = obj.optInt("PercentValue");
            result.etalonImage = PageImage.fromJson(obj.optJSONObject("EtalonImage"));
            result.image = PageImage.fromJson(obj.optJSONObject("Image"));
            result.lightIndex = obj.optInt("LightIndex");
            result.area = Region.fromJson(obj.optJSONObject("Area"));

            return result;
        } else {
            return null;
        }
    }
}
