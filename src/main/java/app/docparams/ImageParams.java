/*
 * Describes one captured frame and serializes it to a JSON string for the image-processing
 * request: its size, type, frame edges and rotation, its lighting, and optional camera exposure
 * values. The constructor fills in defaults, callers set the other public fields, and toJson then
 * writes them out. ImageRequestBuilder puts that string under "imageInputParam", and it reads
 * cameraSide and autoFocus directly from the fields.
 */
package app.docparams;

import util.Logger2;

import org.json.JSONObject;

public class ImageParams {
    public String cameraSide;
    public boolean disableFrameShift;
    public boolean disableFrameShiftIR;

    public double exposureTime;
    public int frameBottom;
    public double frameDuration;
    public int frameLeft;
    public int frameRight;
    public int frameTop;
    public int height;
    public int light;
    public boolean autoFocus;
    public int pageIndex;
    public Integer ppmIn;
    public int resolutionType;
    public int rotation;
    public int sensorSensitivity;
    public int type;
    public int width;
    public int imageFormat;

    /**
     * Exposure time, frame duration and sensor sensitivity start at -1, which toJson treats as
     * unset and leaves out. Light starts at 6, autoFocus at true, cameraSide at "back" and
     * resolutionType at 0.
     */
    public ImageParams(int width, int height, int type) {
        this.light = 6;
        this.autoFocus = true;
        this.width = width;
        this.height = height;
        this.type = type;
        this.exposureTime = -1;
        this.frameDuration = -1;
        this.sensorSensitivity = -1;
        this.cameraSide = "back";
        this.resolutionType = 0;
    }

    /**
     * Keys that are always present are written first, and the optional ones follow only when set.
     * cameraSide, autoFocus, disableFrameShift, pageIndex and imageFormat are not written here. On
     * a JSON error the exception is logged and an empty string is returned.
     */
    public String toJson() {
        JSONObject jsonObjectToPackValues = new JSONObject();
        try {
            jsonObjectToPackValues.put("rotation", this.rotation);
            jsonObjectToPackValues.put("frameLeft", this.frameLeft);
            jsonObjectToPackValues.put("frameBottom", this.frameBottom);
            jsonObjectToPackValues.put("frameRight", this.frameRight);
            jsonObjectToPackValues.put("frameTop", this.frameTop);
            jsonObjectToPackValues.put("type", this.type);
            jsonObjectToPackValues.put("height", this.height);
            jsonObjectToPackValues.put("width", this.width);
            // Only values above -1 are sent, so 0 counts as set: an exposureTime of 0.0 is
            // written, while -1 is left out.
            if (this.exposureTime > -1) {
                jsonObjectToPackValues.put("exposureTime", this.exposureTime);
            }
            if (this.frameDuration > -1) {
                jsonObjectToPackValues.put("frameDuration", this.frameDuration);
            }
            if (this.sensorSensitivity > -1) {
                jsonObjectToPackValues.put("sensorSensitivity", this.sensorSensitivity);
            }

            jsonObjectToPackValues.put("resolutionType", this.resolutionType);
            jsonObjectToPackValues.put("light", this.light);

            // ppmIn is a boxed Integer so that null can mean absent; any non-null value, including
            // 0, is written.
            if (this.ppmIn != null) {
                jsonObjectToPackValues.put("ppmIn", this.ppmIn);

            }

            // The key appears only when the flag is true; false is expressed by leaving it out.
            if (this.disableFrameShiftIR) {
                jsonObjectToPackValues.put("disableFrameShiftIR", true);
            }

            return jsonObjectToPackValues.toString();
        } catch (Exception e2) {
            Logger2.logException(e2);
            return "";
        }
    }
}
