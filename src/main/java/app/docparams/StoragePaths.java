/*
 * Holds the application and storage paths and writes them as a two-key JSON string, which
 * InitParamsBuilder places under "initParam".
 */
package app.docparams;

import util.Logger2;

import org.json.JSONObject;

public class StoragePaths {
    private final String applicationPath;
    private final String storagePath;

    /**
     * The storage path comes first and the application path second, the reverse of the order the
     * keys are written in.
     */
    public StoragePaths(String storagePath, String applicationPath) {
        this.storagePath = storagePath;
        this.applicationPath = applicationPath;
    }

    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("applicationPath", this.applicationPath);
            obj.put("storagePath", this.storagePath);
            return obj.toString();
        } catch (Exception e) {
            Logger2.logException(e);
            // On failure it returns whatever keys were already added, as a JSON string, rather
            // than null.
            return obj.toString();
        }
    }
}
