/*
 * Starts the liveness flow. It marks the session as using provider 1, logs the start through the
 * activity and returns the first liveness page for the caller to show.
 */
package liveness;

import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

public abstract class Liveness {
    /**
     * Selects liveness provider 1 and returns the first liveness fragment.
     */
    public static BaseFragment startLiveness(BaseActivity activity, IdvSession session, Callback callback) {
        BaseFragment fragment = enableAndStart(session, callback);
        activity.reportLevel3("main", "Starting WRLiveness");
        return fragment;
    }

    private static BaseFragment enableAndStart(IdvSession session, Callback callback) {
        session.deviceInfo.LivenessProvider = Integer.valueOf(1);
        return JalleLorLivenessFragment.newInstance(session, callback);
    }

    /**
     * Notified when the flow ends; submitTelemetry calls it on each outcome it handles.
     */
    public interface Callback {
        void onFinished();
    }
}
