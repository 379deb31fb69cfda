/*
 * One check outcome read from JSON. DocumentResult.getStatus matches type and featureType and
 * reads result. Missing keys become 0, and null JSON gives null.
 */
package app.docreader.result;

import org.json.JSONObject;

public class FeatureResult {

    public int type;
    public int featureType;
    public int result;

    public static FeatureResult fromJson(JSONObject json) {
        if (json == null)
            return null;

        FeatureResult featureResult = new FeatureResult() ;
        featureResult.featureType = json.optInt("featureType");
        featureResult.result = json.optInt("result");
        featureResult.type = json.optInt("type");

        return featureResult;
    }

}
