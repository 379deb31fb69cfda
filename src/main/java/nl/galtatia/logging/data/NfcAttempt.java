/*
 * An immutable value record of one attempt, with an access control priority string, an extended
 * length flag, a timestamp and a resume attempt count, any of which may be null. Instances come
 * from create, which hands the four values unchanged to the private constructor, and no method
 * changes a field afterwards. equals, hashCode and toString all read the same four fields. Two
 * attempts built from equal values therefore compare equal and hash alike, which is what NfcLog's
 * list comparison depends on.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

public class NfcAttempt implements Serializable {
    /**
     * Fixed stream version: changing it makes attempts serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 264964L;
    private final String accessControlPriority;
    private final Boolean extendedLengthEnabled;
    private final Long timestamp;
    private Integer resumeAttempts;

    private NfcAttempt(String accessControlPriority, Boolean extendedLengthEnabled, Long timestamp, Integer resumeAttempts) {
        this.accessControlPriority = accessControlPriority;
        this.extendedLengthEnabled = extendedLengthEnabled;
        this.timestamp = timestamp;
        this.resumeAttempts = resumeAttempts;
    }

    /**
     * Static factory that stores the arguments without checks, so null is accepted for every field
     * and toString prints it as null.
     */
    @SuppressWarnings("unused")
    public static NfcAttempt create(
            String accessControlPriority, Boolean extendedLengthEnabled, Long timestamp, Integer resumeAttempts) {
        return new NfcAttempt(accessControlPriority, extendedLengthEnabled, timestamp, resumeAttempts);
    }

    /**
     * equals calls this on the other object, so a subclass that overrides it can refuse to match a
     * plain NfcAttempt and the result stays the same in both directions.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NfcAttempt;
    }

    /**
     * A null field matches only a null field; otherwise the field's own equals decides, and the
     * first mismatch returns false.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcAttempt)) return false;
        final NfcAttempt other = (NfcAttempt) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$extendedLengthEnabled = this.extendedLengthEnabled;
        final Object other$extendedLengthEnabled = other.extendedLengthEnabled;
        if (this$extendedLengthEnabled == null ? other$extendedLengthEnabled != null : !this$extendedLengthEnabled.equals(other$extendedLengthEnabled))
            return false;
        final Object this$timestamp = this.timestamp;
        final Object other$timestamp = other.timestamp;
        if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) return false;
        final Object this$resumeAttempts = this.resumeAttempts;
        final Object other$resumeAttempts = other.resumeAttempts;
        if (this$resumeAttempts == null ? other$resumeAttempts != null : !this$resumeAttempts.equals(other$resumeAttempts))
            return false;
        final Object this$accessControlPriority = this.accessControlPriority;
        final Object other$accessControlPriority = other.accessControlPriority;
        if (this$accessControlPriority == null ? other$accessControlPriority != null : !this$accessControlPriority.equals(other$accessControlPriority))
            return false;
        return true;
    }

    /**
     * Folds the four fields in equals order with multiplier 59, using 43 for null; an attempt with
     * every field null hashes to 21100921 (1 → 102 → 6061 → 357642 → 21100921).
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $extendedLengthEnabled = this.extendedLengthEnabled;
        result = result * PRIME + ($extendedLengthEnabled == null ? 43 : $extendedLengthEnabled.hashCode());
        final Object $timestamp = this.timestamp;
        result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
        final Object $resumeAttempts = this.resumeAttempts;
        result = result * PRIME + ($resumeAttempts == null ? 43 : $resumeAttempts.hashCode());
        final Object $accessControlPriority = this.accessControlPriority;
        result = result * PRIME + ($accessControlPriority == null ? 43 : $accessControlPriority.hashCode());
        return result;
    }

    @SuppressWarnings("unused")
    public String toString() {
        return "NFCAttempt(accessControlPriority=" + this.accessControlPriority + ", extendedLengthEnabled=" + this.extendedLengthEnabled + ", timestamp=" + this.timestamp + ", resumeAttempts=" + this.resumeAttempts + ")";
    }
}
