package rfid;

import org.json.JSONObject;

/**
 * One raw data item of a chip reading: its type and Base64 data.
 */
public class RfidRawData {
    public int type;
    public String data;

    public static RfidRawData fromJson(JSONObject json) {
        RfidRawData raw = new RfidRawData();
        raw.type = json.optInt("FieldType");
        raw.data = json.optString("Data");
        return raw;
    }
}
