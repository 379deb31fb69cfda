/*
 * Chooses the NFC reading fragment for an NfcType, records a "Starting WRNFC" action on the
 * activity, and returns the fragment for the caller to display. ReaderCallback is how the reading
 * and time-out screens report back. The time-out screens call onStatus with whether a read
 * succeeded and the frontFacing value taken from the journey state.
 */
package app.nfc;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

import com.solvenix.wrcore.util.IdvSession;

public abstract class WrNfcFactory {

    public enum NfcType { NFC_1, NFC_2 }

    public interface ReaderCallback {
        void onResult(boolean finishAtEnd);
        void onStatus(boolean readSucceeded, boolean frontFacing);
    }

    public static BaseFragment start(NfcType type, BaseActivity activity,
                                     IdvSession session, ReaderCallback callback) {
        // The fragment is created before the action is recorded, and it is returned without being
        // attached.
        BaseFragment nfcFragment = createReader(type, session, callback);
        activity.recordAction("main", "Starting WRNFC");
        return nfcFragment;
    }

    private static BaseFragment createReader(NfcType type, IdvSession session, ReaderCallback callback) {
        switch (type) {
        case NFC_1:
            return NfcReadingFragment.newInstance(session, callback);
        case NFC_2:
            return NfcReadingFragment2.newInstance(session, callback);
        }
        // Reached only when no case matches. A null type throws before this point, because
        // switching on a null enum throws NullPointerException.
        return null;
    }
}
