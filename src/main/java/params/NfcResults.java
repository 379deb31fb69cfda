package params;

import org.json.JSONObject;

import app.docreader.result.DocumentResult;

import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

/**
 * Settings of the next chip reading (the access key from the MRZ, its password type and the
 * authentication procedure), sent to the core as its RFID options.
 */
public class NfcResults {
    private String mrz;
    private Integer passwordType;
    private Integer authProcedureType;

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public void setAuthProcedureType(int authProcedureType) {
        this.authProcedureType = authProcedureType;
    }

    public JSONObject toRfidJson(DocumentResult document) {
        JSONObject json = new JSONObject();
        JsonHelper.putSafely(json, "mrz", mrz);
        JsonHelper.putSafely(json, "passwordType", passwordType);
        JsonHelper.putSafely(json, "authProcedureType", authProcedureType);
        return json;
    }

    public void reset() {
        mrz = null;
        passwordType = null;
        authProcedureType = null;
    }
}
