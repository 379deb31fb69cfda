/*
 * Holds an MrzVerifyResponse named request beside a CaptureResult callback, both fixed at
 * construction and exposed only through the two getters.
 */
package app.session;

import app.ui2.CaptureResult;
import com.solvenix.wrcore.restapi.MrzApi;

public class ResultCallbackPair {

    private MrzApi.MrzVerifyResponse request;
    private CaptureResult callback;

    public ResultCallbackPair(MrzApi.MrzVerifyResponse request, CaptureResult callback) {
        this.request = request;
        this.callback = callback;
    }

    public CaptureResult getCallback() {
        return callback;
    }

    public MrzApi.MrzVerifyResponse getRequest() {
        return request;
    }

}
