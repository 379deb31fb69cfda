package app.docreader.result;

import com.ralnevio.documentreader.api.internal.utils.d_2;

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
     * Center is not created here, so toJson omits it until it is set.
     */
    public ScanMetrics() {
        leftBottom = new Point2();
        leftTop = new Point2();
        rightBottom = new Point2();
        rightTop = new Point2();
    }

    /**
     * Null input gives null. Missing number keys read as 0, and a missing Angle reads as NaN.
     */
    public static ScanMetrics fromJson(JSONObject json) {
        if (json != null) {
            ScanMetrics result = new ScanMetrics();

            result.docFormat = json.optInt("docFormat");

            result.width = json.optInt("Width");
            result.height = json.optInt("Height");
            result.angle = json.optDouble("Angle");
            result.inverse = json.optInt("Inverse");
            result.perspectiveTransform = json.optInt("PerspectiveTr");
            result.objArea = json.optInt("ObjArea");
            result.objIntAngleDev = json.optInt("ObjIntAngleDev");
            result.resultStatus = json.optInt("ResultStatus");
            result.dpi = json.optInt("Dpi");

            JSONObject point2 = json.optJSONObject("Center");
            // Each point comes from Point2.fromJson on a possibly absent object and replaces the
            // constructor's instances.
            result.center = Point2.fromJson(point2);
            point2 = json.optJSONObject("LeftTop");
            result.leftTop = Point2.fromJson(point2);
            point2 = json.optJSONObject("LeftBottom");
            result.leftBottom = Point2.fromJson(point2);
            point2 = json.optJSONObject("RightTop");
            result.rightTop = Point2.fromJson(point2);
            point2 = json.optJSONObject("RightBottom");
            result.rightBottom = Point2.fromJson(point2);

            result.pageIndex = json.optInt("page_idx");

            return result;
        } else {
            return null;
        }
    }

    /**
     * Uses the same key names fromJson reads. Null points are left out.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        d_2.h(jsonObject, "docFormat", docFormat);
        d_2.h(jsonObject, "Width", width);
        d_2.h(jsonObject, "Height", height);
        d_2.h(jsonObject, "Angle", angle);
        d_2.h(jsonObject, "Inverse", inverse);
        d_2.h(jsonObject, "PerspectiveTr", perspectiveTransform);
        d_2.h(jsonObject, "ObjArea", objArea);
        d_2.h(jsonObject, "ObjIntAngleDev", objIntAngleDev);
        d_2.h(jsonObject, "ResultStatus", resultStatus);
        d_2.h(jsonObject, "page_idx", pageIndex);
        d_2.h(jsonObject, "Dpi", dpi);

        if (center != null)
            d_2.h(jsonObject, "Center", center.toJson());

        if (leftTop != null)
            d_2.h(jsonObject, "LeftTop", leftTop.toJson());

        if (leftBottom != null)
            d_2.h(jsonObject, "LeftBottom", leftBottom.toJson());

        if (rightTop != null)
            d_2.h(jsonObject, "RightTop", rightTop.toJson());

        if (rightBottom != null)
            d_2.h(jsonObject, "RightBottom", rightBottom.toJson());

        return jsonObject;
    }
}
