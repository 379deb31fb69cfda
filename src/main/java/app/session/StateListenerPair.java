/*
 * Holds an MrzSubmitResponse state together with a CaptureResult callback, both assigned once in
 * the constructor and exposed through plain getters.
 */
package app.session;

import app.ui2.CaptureResult;
import com.solvenix.wrcore.restapi.MrzApi;

public class StateListenerPair {

    private MrzApi.MrzSubmitResponse state;
    private CaptureResult callback;

    public StateListenerPair(MrzApi.MrzSubmitResponse state, CaptureResult callback) {
        this.state = state;
        this.callback = callback;
    }

    public MrzApi.MrzSubmitResponse getState() {
        return state;
    }

    public CaptureResult getCallback() {
        return callback;
    }

}
