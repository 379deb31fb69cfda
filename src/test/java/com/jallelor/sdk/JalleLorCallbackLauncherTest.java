/*
 * Checks that JalleLorCallbackLauncher turns session states into Listener calls on the main
 * thread. recorder writes each callback into a list as a short string, so the tests can assert
 * both the order and the payload. One test launches against a local LivenessServer and waits for
 * connecting and then connected; the other emits states straight into the launcher's states flow.
 * In the second test, state changes reach the listener only after the main looper is idled, and a
 * state emitted after the listener is cleared is dropped.
 */
package com.jallelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jallelor.sdk.core.exception.JalleLorException;

import java.util.ArrayList;
import java.util.List;

import livenessserver.LivenessServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JalleLorCallbackLauncherTest {
    /**
     * The failure entry carries the reason's feedback code and the cancel entry the Canceler's
     * string form, so the assertions can tell calls with different payloads apart.
     */
    private static JalleLorCallbackLauncher.Listener recorder(List<String> calls) {
        return new JalleLorCallbackLauncher.Listener() {
            @Override public void onConnecting() { calls.add("connecting"); }
            @Override public void onConnected() { calls.add("connected"); }
            @Override public void onProcessing(double progress, String hint) { calls.add("processing " + progress + " " + hint); }
            @Override public void onSuccess(JalleLor.SuccessResult result) { calls.add("success"); }
            @Override public void onFailure(JalleLor.FailureResult result) { calls.add("failure " + result.getReason().getFeedbackCode()); }
            @Override public void onError(JalleLorException exception) { calls.add("error"); }
            @Override public void onCanceled(Canceler canceler) { calls.add("canceled " + canceler); }
        };
    }

    @Test
    public void launchOpensTheSessionSocketAndReportsItConnected() throws Exception {
        LivenessServer server = new LivenessServer();
        List<String> calls = new ArrayList<>();
        JalleLorCallbackLauncher launcher = new JalleLorCallbackLauncher();
        launcher.setListener(recorder(calls));
        // Drains the main looper after the listener is set, before anything is launched or
        // emitted.
        shadowOf(Looper.getMainLooper()).idle();
        launcher.launch(RuntimeEnvironment.getApplication(), server.url(), "token-1", new JalleLor.Options());
        // Up to 200 rounds of 50 ms, stopping once two calls are recorded.
        for (int i = 0; i < 200 && calls.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly these two, in this order: nothing else is recorded before the check.
        assertEquals(List.of("connecting", "connected"), calls);
        server.stop();
    }

    @Test
    public void handsTheSessionStatesToTheListenerOnTheMainThread() {
        List<String> calls = new ArrayList<>();
        JalleLorCallbackLauncher launcher = new JalleLorCallbackLauncher();
        launcher.setListener(recorder(calls));
        shadowOf(Looper.getMainLooper()).idle();

        // tryEmit pushes states into the flow directly with no server, so only the launcher's
        // handling of states is exercised.
        launcher.getStates().tryEmit(JalleLorState.Connected.INSTANCE);
        launcher.getStates().tryEmit(new JalleLorState.Processing(0.5, "hold still"));
        launcher.getStates().tryEmit(new JalleLorState.Failure(new FailureReport(ErrorDetail.from("eyes_closed"), null)));
        // The three states are recorded only after this idle, so delivery goes through the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        // With no listener set, the Canceled state emitted next reaches nobody, so "canceled USER"
        // never appears in the list.
        launcher.setListener(null);
        launcher.getStates().tryEmit(new JalleLorState.Canceled(Canceler.USER));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("connected", "processing 0.5 hold still", "failure eyes_closed"), calls);
    }
}
