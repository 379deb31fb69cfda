/*
 * Bundles the outcome of reading a document into one immutable record: PACE and terminal
 * authentication each get a PresenceStatus, an AuthStatus outcome and the library's protocol
 * result. BAC gets an AuthStatus, its key and its result, and the PACE key, PACE info,
 * chip-authentication presence and a data-group list are kept alongside. Every value enters
 * through the single constructor and is read back through getters, while the three is* helpers
 * derive booleans from the stored PresenceStatus values.
 */
package app.passport;

import java.util.List;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

public class AuthenticationResult {

    public enum AccessMethod { NONE, UNKNOWN, BAC, BAP, CAN }
    public enum AuthStatus { UNKNOWN, SUCCEEDED, PRESENCE_DETECTED, NOT_SUPPORTED,
        UNEXPECTED_EXCEPTION_FAILURE, UNSUPPORTED_KEY_TYPE_FAILURE,
        READ_ERROR_CONFIG_FAILURE, USING_ALTERNATIVE_CONTROL, INSUFFICIENT_CREDENTIALS }

    /**
     * Each constant carries two flags: present is set for the three PRESENT_* values, and
     * succeeded is set only for PRESENT_SUCCEEDED. So UNKNOWN and NOT_PRESENT read as absent, and
     * a skipped or failed check reads as present but not succeeded.
     */
    public enum PresenceStatus {
        UNKNOWN(false, false),
        NOT_PRESENT(false, false),
        PRESENT_NOT_PERFORMED(true, false),
        PRESENT_FAILED(true, false),
        PRESENT_SUCCEEDED(true, true),;

        private final boolean present;
        private final boolean succeeded;

        PresenceStatus(boolean present, boolean succeeded) {
            this.present = present;
            this.succeeded = succeeded;
        }

        public boolean isPresent() {
            return present;
        }

        public boolean isSucceeded() {
            return succeeded;
        }
    }

    private final PresenceStatus paceStatus;
    private final AuthStatus bacAuthResult;
    private final BACResult bacResult;

    /**
     * Raw List kept by reference: the constructor stores the caller's list and getDataGroups
     * returns that same object, so a change made through either side shows in this result.
     */
    private final List dataGroups;

    private final PresenceStatus taStatus;
    private final AuthStatus taAuthResult;
    private final EACTAResult taResult;

    private final PresenceStatus chipAuthStatus;
    private final PACEInfo paceInfo;
    private final AuthStatus paceAuthResult;
    private final PACEResult paceResult;
    private final AccessKeySpec bacKey;
    private final AccessKeySpec paceKey;

    /**
     * Parameter order differs from field order: chip authentication and PACE come first, then BAC,
     * TA and data groups, so match arguments by position with care. No argument is checked for
     * null.
     */
    public AuthenticationResult(PresenceStatus chipAuthStatus, AuthStatus paceAuthResult, AccessKeySpec paceKey, PACEInfo paceInfo, PACEResult paceResult,
                                PresenceStatus paceStatus, AuthStatus bacAuthResult, AccessKeySpec bacKey, BACResult bacResult,
                                PresenceStatus taStatus, AuthStatus taAuthResult, EACTAResult taResult,
                                List dataGroups) {

        this.chipAuthStatus = chipAuthStatus;
        this.paceAuthResult = paceAuthResult;
        this.paceKey = paceKey;
        this.paceInfo = paceInfo;
        this.paceResult = paceResult;
        this.paceStatus = paceStatus;
        this.bacAuthResult = bacAuthResult;
        this.bacKey = bacKey;
        this.bacResult = bacResult;
        this.taStatus = taStatus;
        this.taAuthResult = taAuthResult;
        this.taResult = taResult;
        this.dataGroups = dataGroups;
    }

    public PresenceStatus getPaceStatus() {
        return paceStatus;
    }

    public AuthStatus getBacAuthResult() {
        return bacAuthResult;
    }

    public BACResult getBacResult() {
        return bacResult;
    }

    public List getDataGroups() {
        return dataGroups;
    }

    public PresenceStatus getTaStatus() {
        return taStatus;
    }

    public AuthStatus getTaAuthResult() {
        return taAuthResult;
    }

    public EACTAResult getTaResult() {
        return taResult;
    }

    public PresenceStatus getChipAuthStatus() {
        return chipAuthStatus;
    }

    public PACEInfo getPaceInfo() {
        return paceInfo;
    }

    public AuthStatus getPaceAuthResult() {
        return paceAuthResult;
    }

    public PACEResult getPaceResult() {
        return paceResult;
    }

    public AccessKeySpec getBacKey() {
        return bacKey;
    }

    public AccessKeySpec getPaceKey() {
        return paceKey;
    }

    /**
     * Delegates to the stored status, so a null paceStatus given to the constructor makes this
     * throw NullPointerException; the two chip-authentication helpers behave the same way with
     * chipAuthStatus.
     */
    public boolean isPacePresent() {
        return paceStatus.isPresent();
    }

    public boolean isChipAuthPresent() {
        return chipAuthStatus.isPresent();
    }

    public boolean isChipAuthSucceeded() {
        return chipAuthStatus.isSucceeded();
    }

}
