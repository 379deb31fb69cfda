/*
 * Reads a field-check element: the shared status fields plus the etalon area, light type, OCR text
 * and result type, alongside the field's own area, light type and a security-text OCR string.
 */
package app.result;

import app.docreader.result.Region;

import org.json.JSONObject;

public class FieldElement extends ElementBase {
    public int etalonFieldType;
    public Region etalonArea;
    public int etalonLightType;
    public String etalonResultOcr = "";
    public int etalonResultType;
    public int lightType;
    public int reserved1;
    public int reserved2;
    public Region area;
    public String securityTextResultOcr = "";

    public static FieldElement parseFieldElement(JSONObject obj) {
        if (obj != null) {
            // fromJson returns non-null for the non-null obj here, so the three shared fields are
            // always copied.
            ElementBase element = fromJson(obj);
            FieldElement result = new FieldElement();
            if (element != null) {
                result.result = element.result;
                result.type = element.type;
                result.diagnose = element.diagnose;
            }
            result.etalonArea = Region.fromJson(obj.optJSONObject("EtalonFieldRect"));
            result.area = Region.fromJson(obj.optJSONObject("FieldRect"));
            result.etalonFieldType = obj.optInt("EtalonFieldType");
            result.etalonLightType = obj.optInt("EtalonLightType");
            // optString yields an empty string when the key is absent, matching the field
            // initializers.
            result.etalonResultOcr = obj.optString("EtalonResultOCR");
            result.etalonResultType = obj.optInt("EtalonResultType");
            result.lightType = obj.optInt("LightType");
            result.reserved1 = obj.optInt("Reserved1");
            result.reserved2 = obj.optInt("Reserved2");
            result.securityTextResultOcr = obj.optString("SecurityTextResultOCR");

            return result;
        } else {
            return null;
        }
    }
}
