package results;

import org.json.JSONObject;

/**
 * What the core tells about itself at initialisation, kept as its JSON.
 */
public class CoreInfo {
    public JSONObject info;

    public static CoreInfo fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CoreInfo coreInfo = new CoreInfo();
        coreInfo.info = json;
        return coreInfo;
    }
}
