/*
 * A parcelable record of one named event with a text payload and a timestamp, plus string
 * constants naming events grouped by step prefix (fingerprint, selfie, liveness, info, IDD, MRZ,
 * NFC and validity checks). Event, Data and Epoch are written to a Parcel in that order by
 * writeToParcel and read back in the same order by the Parcel constructor, so the two must change
 * together. CREATOR is the hook Android and TelemetrySession use to rebuild events, one at a time
 * or as typed lists.
 */
package app.telemetry;

import android.os.Parcel;
import android.os.Parcelable;

public class TelemetryEvent  implements Parcelable {

    // Instance data
    public String Event;                    // Event Name
    public String Data;                     // Event description
    /**
     * Unit depends on the producer; TelemetrySession.addToEvent fills it in milliseconds.
     */
    public long Epoch;                     // Epoch time stamp

    // Static Data
    public static final String FINGERPRINT_START = "fingerprintStart";
    public static final String FINGERPRINT_FINISH = "fingerprintFinish";
    public static final String FINGERPRINT_ERROR = "fingerprintError";
    public static final String FINGERPRINT_CANCELLED = "fingerprintCancelled";
    public static final String FINGERPRINT_TIMEOUT = "fingerprintTimeout";

    public static final String SELFIE_START = "selfieStart";
    public static final String SELFIE_FINISH = "selfieFinish";
    public static final String SELFIE_ERROR = "selfieError";
    public static final String SELFIE_CANCELLED = "selfieCancelled";

    public static final String LIVENESS_START = "livenessStart";
    public static final String LIVENESS_FINISH = "livenessFinish";
    public static final String LIVENESS_ERROR = "livenessError";
    public static final String LIVENESS_CANCELLED = "livenessCancelled";
    public static final String LIVENESS_TIME_OUT = "livenessTimeOut";
    /**
     * Consumers see the string values, not the constant names, and several differ, e.g.
     * LIVENESS_SKIP is stored as "livenessSkipped".
     */
    public static final String LIVENESS_SKIP = "livenessSkipped";
    public static final String LIVENESS_FORCESKIP = "livenessForceSkipped";

    public static final String INFO_START = "infoStart";
    public static final String INFO_FINISHED = "infoFinished";
    public static final String INFO_ERROR = "infoError";
    public static final String INFO_CONFIRM_EMAIL = "infoConfirmEmail";
    public static final String INFO_NEW_CODE = "infoNewCode";

    public static final String IDD_START = "iddStart";
    public static final String IDD_EVENT = "iddEvent";
    public static final String IDD_FINISH = "iddFinish";
    public static final String IDD_CANCELLED = "iddCancelled";
    public static final String IDD_ERROR = "iddError";
    public static final String IDD_TIME_OUT = "iddTimeOut";
    public static final String IDD_SKIP = "iddSkipped";

    public static final String MRZ_START = "mrzStart";
    /**
     * The callback start and return events are distinguished only by the "Return" suffix in the
     * stored value.
     */
    public static final String MRZ_CALLBACK_START_EVENT = "mrzCallBack";
    public static final String MRZ_CALLBACK_EVENT = "mrzCallBackReturn";
    public static final String MRZ_FINISH = "mrzFinish";
    public static final String MRZ_CANCELLED = "mrzCancelled";
    public static final String MRZ_ERROR = "mrzError";
    public static final String MRZ_TIME_OUT = "mrzTimeOut";
    public static final String MRZ_PORTRAIT_FOUND = "mrzPortraitFound";
    public static final String MRZ_PORTRAIT_NOT_FOUND = "mrzPortraitNotFound";
    public static final String MRZ_PORTRAIT_FACE_CHECK = "mrzPortraitFaceCheck";
    public static final String MRZ_PORTRAIT_BASIC_CHECK = "mrzPortraitBasicCheck";

    public static final String IDD_START_OTHER_SIDE = "iddStartOtherSide";
    public static final String MRZ_START_OTHER_SIDE = "mrzStartOtherSide";

    public static final String NFC_SESSION = "nfcSession";
    public static final String NFC_NOT_FOUND = "nfcNotFound";
    public static final String NFC_EXCEPTION = "nfcException";
    public static final String NFC_ACCESS_CONTROL_START = "nfcAccessControlStart";
    public static final String NFC_AUTHENTICATION = "nfcAuthentication";
    public static final String NFC_ACCESS_CONTROL_FINISHED = "nfcAccessControlFinished";
    public static final String NFC_DG_FINISHED = "nfcDgFinished";
    public static final String NFC_INTERRUPTED = "nfcInterrupted";
    public static final String NFC_SUBMISSION = "nfcSubmission";
    /**
     * Stored as "nfcFinish", while the constant is named NFC_FINISHED.
     */
    public static final String NFC_FINISHED = "nfcFinish";
    public static final String NFC_ERROR = "nfcError";
    public static final String NFC_TIME_OUT = "nfcTimeOut";
    public static final String NFC_SKIP = "nfcSkipped";
    public static final String NFC_DISABLED = "nfcDisabled";
    public static final String NFC_EVENT = "nfcEvent";
    public static final String NFC_START = "nfcStart";

    public static final String VALIDITY_CHECK_PASSED = "validityCheckPassed";
    public static final String VALIDITY_CHECK_FAILED = "validityCheckFailed";


    public TelemetryEvent() {
    }

    /**
     * Stores the arguments as given; null event or data strings are allowed and survive parceling
     * as null.
     */
    public TelemetryEvent(String event, String data, long epoch) {
        this.Event = event;
        this.Data = data;
        this.Epoch = epoch;

    }

    /**
     * Must read in exactly the order writeToParcel writes; otherwise the strings swap or the long
     * is read from the wrong position.
     */
    public TelemetryEvent(Parcel in) {
        Event = in.readString();
        Data = in.readString();
        Epoch = in.readLong();
    }

    /**
     * Required by Parcelable; TelemetrySession passes it to createTypedArrayList to rebuild its
     * event log.
     */
    public static final Creator<TelemetryEvent> CREATOR = new Creator<TelemetryEvent>() {
        @Override
        public TelemetryEvent createFromParcel(Parcel in) {
            return new TelemetryEvent(in);
        }

        @Override
        public TelemetryEvent[] newArray(int size) {
            // The array's slots start as null; the caller fills them.
            return new TelemetryEvent[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and a long, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Write order here is the contract the Parcel constructor reads back.
        dest.writeString(Event);
        dest.writeString(Data);
        dest.writeLong(Epoch);
    }
}
