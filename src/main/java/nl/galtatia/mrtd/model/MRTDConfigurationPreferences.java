/*
 * Holds two caller choices, an AccessControlPreference and an ExtendedLengthAPDUPreference, each
 * null until set. Being enum-typed, each takes only its declared constants or null. Two preference
 * objects are equal only when both choices match.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * What the caller prefers for reading a chip, before the configuration decides.
 */
public class MRTDConfigurationPreferences implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccessControlPreference accessControlPreference;
    /**
     * AUTO or DISABLED; null stays possible and is distinct from both.
     */
    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference;

    public AccessControlPreference getAccessControlPreference() {
        return accessControlPreference;
    }

    public void setAccessControlPreference(AccessControlPreference accessControlPreference) {
        this.accessControlPreference = accessControlPreference;
    }

    public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
        return extendedLengthAPDUPreference;
    }

    public void setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MRTDConfigurationPreferences other = (MRTDConfigurationPreferences) o;
        return Objects.equals(accessControlPreference, other.accessControlPreference)
                && Objects.equals(extendedLengthAPDUPreference, other.extendedLengthAPDUPreference);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal preferences always hash alike.
        return Objects.hash(accessControlPreference, extendedLengthAPDUPreference);
    }
}
