/*
 * Produces the JSON string that initializes the document reader from a license path, an app path,
 * a ScanResult and a user id. It copies the current process parameters from the DocumentReader
 * singleton and adds the storage paths and the blacklist. It then adds the license and the system
 * and transaction info, and returns the whole object as one string.
 */
package app.docparams;

import android.util.Base64;

import app.scan.RawImageResult;
import app.scan.ScanResult;
import util.Logger2;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InitParamsBuilder {
    /**
     * scanResult must be a RawImageResult, because its image bytes are cast out and Base64-encoded
     * as the license; any other ScanResult type throws ClassCastException.
     */
    public static String buildInitParams(String licensePath, String appPath, ScanResult scanResult, String userId) {

        JSONObject initParam = new JSONObject();
        JSONObject currentProcessParam = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        JSONObject transactionInfo = new JSONObject();

        //  processParam
        try {
            // If the process parameters cannot be parsed, the empty object created above is kept
            // and only delayedNNLoad is added to it.
            currentProcessParam = new JSONObject(DocumentReader.getInstance().getProcessParams().toJsonString());
        } catch (JSONException e) {
            Logger2.logError(e);
        }

        JsonHelper.putSafely(currentProcessParam, "delayedNNLoad", scanResult.isComplete());

        //  initParam
        StoragePaths initPaths = new StoragePaths(
                licensePath,
                scanResult.getStringData() != null ? scanResult.getStringData() : appPath);
        // The ScanResult's string data, when present, replaces appPath as applicationPath, and
        // licensePath goes in as storagePath.
        String serializedPaths = initPaths.toJson();
        JsonHelper.putObject(initParam, "initParam", serializedPaths);

        JsonHelper.putSafely(initParam, "processParam", currentProcessParam);
        // ProcessParam end

        //  blacklist
        JsonHelper.putSafely(initParam, "blacklist", scanResult.getJson());
        // blacklist end

        //  license
        String license = Base64.encodeToString(((RawImageResult) scanResult).getImage(), Base64.NO_WRAP);
        JsonHelper.putObject(systemInfo, "license", license);

        //  licenseUpdate
        JsonHelper.putSafely(systemInfo, "licenseUpdate", scanResult.getCheckResult());

        //  userId
        JsonHelper.putObject(systemInfo, "userId", userId);

        JsonHelper.putObject(systemInfo, "apiVersion", "6.9.9346");

        // systemInfo and transactionInfo are serialized with toString and passed as strings, the
        // same way initParam receives the paths.
        JsonHelper.putObject(initParam, "systemInfo", systemInfo.toString());

        JsonHelper.putObject(transactionInfo, "ComputerName", "test device");

        JsonHelper.putObject(initParam, "TransactionInfo", transactionInfo.toString());

        return initParam.toString();
    }
}
