package app.docparams;

import android.util.Base64;

import app.scan.RawImageResult;
import app.scan.ScanResult;
import util.Logger2;
import com.ralnevio.documentreader.api.DocumentReader;
import com.ralnevio.documentreader.api.internal.utils.d_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the init request as a JSON string. scanResult must be a RawImageResult, because its image
 * bytes are sent Base64-encoded as the license.
 */
public abstract class InitParamsBuilder {
    public static String buildInitParams(String licensePath, String appPath, ScanResult scanResult, String userId) {

        JSONObject initParam = new JSONObject();
        JSONObject currentProcessParam = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        JSONObject transactionInfo = new JSONObject();

        //  processParam
        try {
            // If this parse fails, the error is logged and an empty processParam object is still
            // sent, with delayedNNLoad added to it.
            currentProcessParam = new JSONObject(DocumentReader.getInstance().getProcessParams().toJsonString());
        } catch (JSONException e) {
            Logger2.logError(e);
        }

        d_2.h(currentProcessParam, "delayedNNLoad", scanResult.isComplete());

        //  initParam
        StoragePaths initPaths = new StoragePaths(
                licensePath,
                scanResult.getStringData() != null ? scanResult.getStringData() : appPath);
        // StoragePaths takes (storagePath, applicationPath), so licensePath becomes storagePath.
        // The scan's string data, when present, replaces appPath.
        String serializedPaths = initPaths.toJson();
        d_2.f(initParam, "initParam", serializedPaths);

        d_2.h(initParam, "processParam", currentProcessParam);
        // ProcessParam end

        //  blacklist
        d_2.h(initParam, "blacklist", scanResult.getJson());
        // blacklist end

        //  license
        String license = Base64.encodeToString(((RawImageResult) scanResult).getImage(), Base64.NO_WRAP);
        d_2.f(systemInfo, "license", license);

        //  licenseUpdate
        d_2.h(systemInfo, "licenseUpdate", scanResult.getCheckResult());

        //  userId
        d_2.f(systemInfo, "userId", userId);

        d_2.f(systemInfo, "apiVersion", "6.9.9346");

        // systemInfo and TransactionInfo are embedded as JSON strings, not as nested objects,
        // unlike processParam.
        d_2.f(initParam, "systemInfo", systemInfo.toString());

        d_2.f(transactionInfo, "ComputerName", "test device");

        d_2.f(initParam, "TransactionInfo", transactionInfo.toString());

        return initParam.toString();
    }
}
