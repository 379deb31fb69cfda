/*
 * Starts the onboarding flow by creating its first step, ContactInformationFragment, and recording
 * start telemetry and a report. The caller shows the returned fragment, and PhoneNumberFragment
 * calls FinishListener.onFinished once the phone number is accepted.
 */
package app.onboarding;

import app.logging.TelemetryInfoQueue;
import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

import com.solvenix.wrcore.util.IdvSession;

public abstract class WRInfoLauncher {


    public interface FinishListener {
        void onFinished();
    }

    public static BaseFragment start(BaseActivity activity, IdvSession session, FinishListener finishListener) {
        BaseFragment fragment = ContactInformationFragment.newInstance(session, finishListener);
        TelemetryInfoQueue.getInstance().addEvent("infoStart", "").flush(activity);
        activity.reportLevel3("main", "Starting WRInfo");
        return fragment;
    }


}
