/*
 * Holds one face's id, roll angle and bounds, and turns them into a JSON object keyed "ID",
 * "rollAngle" and "bounds". ImageRequestBuilder adds one such object per entry to its faceMetadata
 * array.
 */
package app.docparams;

import app.docreader.result.ResultBounds;
import util.Logger2;

import org.json.JSONObject;

public class FaceMetadata {
    public ResultBounds bounds = new ResultBounds();
    public int faceId;
    public int rollAngle;

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ID", faceId);
            jsonObject.put("rollAngle", rollAngle);
            jsonObject.put("bounds", new JSONObject(this.bounds.toJson()));
            return jsonObject;
        } catch (Exception e) {
            Logger2.logException(e);
            // On any failure the exception is logged and null is returned, so callers get no
            // exception.
            return null;
        }
    }
}
