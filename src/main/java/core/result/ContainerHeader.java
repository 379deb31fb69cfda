/*
 * Reads the three integer header values of one result container from its JSON, so the parser can
 * pick a handler by result type.
 */
package core.result;

import util.Logger2;

import org.json.JSONObject;

class ContainerHeader {
    int resultType;
    int light;
    int pageIdx;

    /**
     * Returns null for null input or when building fails; optInt gives 0 for any missing or
     * non-numeric key.
     */
    public static ContainerHeader fromJson(JSONObject containerJson) {
        if (containerJson == null) {
            return null;
        }
        try {
            ContainerHeader container = new ContainerHeader();
            container.resultType = containerJson.optInt("result_type");
            container.light = containerJson.optInt("light");
            container.pageIdx = containerJson.optInt("page_idx");
            return container;
        } catch (Exception e) {
            Logger2.log(e);
        }
        return null;
    }
}
