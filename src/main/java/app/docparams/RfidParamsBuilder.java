/*
 * Builds the RFID request JSON from two parts. The process parameters go under "processParam" in
 * their debug serialization, and the NFC options, rendered against the given document, go under
 * "RFIDTEST_OPTIONS".
 */
package app.docparams;

import app.docreader.result.DocumentResult;
import app.scan.ProcessParams;
import params.NfcResults;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import org.json.JSONObject;

public abstract class RfidParamsBuilder {
    public static String buildRfidParams(ProcessParams processParams,
                                         NfcResults options,
                                         DocumentResult document) {
        JSONObject outgoingJson = new JSONObject();
        JsonHelper.putObject(outgoingJson, "processParam", processParams.toDebugJsonString());
        JsonHelper.putObject(outgoingJson, "RFIDTEST_OPTIONS", options.toRfidJson(document));
        return outgoingJson.toString();
    }
}
