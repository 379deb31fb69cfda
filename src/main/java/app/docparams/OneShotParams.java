/*
 * A process-parameter source that, once prepare has been called, adds one-shot identification to
 * the process JSON and turns on face matching there. Until prepare runs, getProcessParamsJson
 * returns the same text as ParamsHolder.
 */
package app.docparams;

import app.scan.ProcessParams;
import util.Logger2;
import com.ralnevio.documentreader.api.internal.utils.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OneShotParams extends ParamsHolder {
    /**
     * Stays null until prepare is called, and only TRUE changes the output.
     */
    private Boolean oneShotEnabled;
    public OneShotParams(ImageParams imageParams, ProcessParams processParams) {
        super(imageParams, processParams);
    }

    /**
     * Marks the request as a one-shot identification.
     */
    public void prepare() {
        oneShotEnabled = Boolean.TRUE;
    }

    @Override
    public String getProcessParamsJson() {
        // The base JSON is parsed again and extended, so the ProcessParams object is not modified
        // here; if parsing fails, the base string is returned unchanged.
        String processString = super.getProcessParamsJson();
        try {
            JSONObject processParams = new JSONObject(processString);
            if (this.oneShotEnabled != null && oneShotEnabled.booleanValue()) {
                JsonHelper.putSafely(processParams, "oneShotIdentification", Boolean.TRUE);

                // useFaceApi is written only when the stored value is null or false; when it is
                // already true, the base JSON already carries it.
                if (super.processParams.useFaceApi == null || !super.processParams.useFaceApi) {
                    JsonHelper.putSafely(processParams, "useFaceApi", Boolean.TRUE);
                }
            }
            return processParams.toString();
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        return processString;
    }
}
