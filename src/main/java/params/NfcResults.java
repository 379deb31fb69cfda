package params;

import org.json.JSONObject;

import app.docreader.result.DocumentResult;

import com.ralnevio.documentreader.api.internal.utils.d_2;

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
        d_2.h(json, "mrz", mrz);
        d_2.h(json, "passwordType", passwordType);
        d_2.h(json, "authProcedureType", authProcedureType);
        return json;
    }

    public void reset() {
        mrz = null;
        passwordType = null;
        authProcedureType = null;
    }
}
