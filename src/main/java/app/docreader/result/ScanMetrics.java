/*
 * Carries the geometry and quality figures for one located page and converts them to and from
 * JSON. Both directions use the same key names, so toJson output can be read back by fromJson.
 * fromJson reads the scalars with optInt and optDouble and the five points through
 * Point2.fromJson. toJson writes every scalar but only the points that are non-null.
 */
package app.docreader.result;

import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import org.json.JSONObject;

public class ScanMetrics {

    public int docFormat;
    public int width;
    public int height;
    public double angle;
    public int inverse;
    public int perspectiveTransform;
    public int objArea;
    public int objIntAngleDev;
    public int resultStatus;
    public Point2 center;
    public Point2 leftTop;
    public Point2 leftBottom;
    public Point2 rightTop;
    public Point2 rightBottom;
    public int pageIndex;
    public int dpi;

    /**
     * The four corners start as empty Point2 objects, but center starts null. fromJson replaces
     * all five with whatever Point2.fromJson returns.
     */
    public ScanMetrics() {
        leftBottom = new Point2();
        leftTop = new Point2();
        rightBottom = new Point2();
        rightTop = new Point2();
    }

    public static ScanMetrics fromJson(JSONObject json) {
        if (json != null) {
            ScanMetrics result = new ScanMetrics();

            // The keys mix lower camel case, capitalised names and page_idx, and they must match
            // the keys in toJson exactly.
            result.docFormat = json.optInt("docFormat");

            result.width = json.optInt("Width");
            result.height = json.optInt("Height");
            // optDouble gives NaN when Angle is missing or not numeric, whereas the int fields
            // fall back to 0.
            result.angle = json.optDouble("Angle");
            result.inverse = json.optInt("Inverse");
            result.perspectiveTransform = json.optInt("PerspectiveTr");
            result.objArea = json.optInt("ObjArea");
            result.objIntAngleDev = json.optInt("ObjIntAngleDev");
            result.resultStatus = json.optInt("ResultStatus");
            result.dpi = json.optInt("Dpi");

            JSONObject point2 = json.optJSONObject("Center");
            result.center = Point2.fromJson(point2);
            point2 = json.optJSONObject("LeftTop");
            result.leftTop = Point2.fromJson(point2);
            point2 = json.optJSONObject("LeftBottom");
            result.leftBottom = Point2.fromJson(point2);
            point2 = json.optJSONObject("RightTop");
            result.rightTop = Point2.fromJson(point2);
            point2 = json.optJSONObject("RightBottom");
            result.rightBottom = Point2.fromJson(point2);

            // Here page_idx is read after the points, but toJson writes it before them; key order
            // has no effect in a JSONObject.
            result.pageIndex = json.optInt("page_idx");

            return result;
        } else {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        JsonHelper.putSafely(jsonObject, "docFormat", docFormat);
        JsonHelper.putSafely(jsonObject, "Width", width);
        JsonHelper.putSafely(jsonObject, "Height", height);
        JsonHelper.putSafely(jsonObject, "Angle", angle);
        JsonHelper.putSafely(jsonObject, "Inverse", inverse);
        JsonHelper.putSafely(jsonObject, "PerspectiveTr", perspectiveTransform);
        JsonHelper.putSafely(jsonObject, "ObjArea", objArea);
        JsonHelper.putSafely(jsonObject, "ObjIntAngleDev", objIntAngleDev);
        JsonHelper.putSafely(jsonObject, "ResultStatus", resultStatus);
        JsonHelper.putSafely(jsonObject, "page_idx", pageIndex);
        JsonHelper.putSafely(jsonObject, "Dpi", dpi);

        // A null point is skipped rather than written, so the output simply lacks that key.
        if (center != null)
            JsonHelper.putSafely(jsonObject, "Center", center.toJson());

        if (leftTop != null)
            JsonHelper.putSafely(jsonObject, "LeftTop", leftTop.toJson());

        if (leftBottom != null)
            JsonHelper.putSafely(jsonObject, "LeftBottom", leftBottom.toJson());

        if (rightTop != null)
            JsonHelper.putSafely(jsonObject, "RightTop", rightTop.toJson());

        if (rightBottom != null)
            JsonHelper.putSafely(jsonObject, "RightBottom", rightBottom.toJson());

        return jsonObject;
    }
}
