/*
 * Records the settings of one read attempt, an AccessControlPriority from MRTDConfiguration, the
 * extended-length flag and a timestamp, all boxed and possibly null. The full constructor sets all
 * three at once, and the setters can change them afterwards.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One attempt at reading the chip, with the settings it used.
 */
public class NFCAttempt implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Uses MRTDConfiguration's enum, so an attempt names the same priority values as a
     * configuration.
     */
    private MRTDConfiguration.AccessControlPriority accessControlPriority;
    private Boolean extendedLengthEnabled;
    private Long timestamp;

    public NFCAttempt() {
    }

    public NFCAttempt(MRTDConfiguration.AccessControlPriority accessControlPriority, Boolean extendedLengthEnabled, Long timestamp) {
        this.accessControlPriority = accessControlPriority;
        this.extendedLengthEnabled = extendedLengthEnabled;
        this.timestamp = timestamp;
    }

    public MRTDConfiguration.AccessControlPriority getAccessControlPriority() {
        return accessControlPriority;
    }

    public void setAccessControlPriority(MRTDConfiguration.AccessControlPriority accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    public Boolean getExtendedLengthEnabled() {
        return extendedLengthEnabled;
    }

    public void setExtendedLengthEnabled(Boolean extendedLengthEnabled) {
        this.extendedLengthEnabled = extendedLengthEnabled;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFCAttempt other = (NFCAttempt) o;
        // All three fields take part, timestamp included, so two attempts with the same settings
        // at different times are not equal; NFC.equals relies on this when comparing its attempt
        // lists.
        return Objects.equals(accessControlPriority, other.accessControlPriority)
                && Objects.equals(extendedLengthEnabled, other.extendedLengthEnabled)
                && Objects.equals(timestamp, other.timestamp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessControlPriority, extendedLengthEnabled, timestamp);
    }
}
