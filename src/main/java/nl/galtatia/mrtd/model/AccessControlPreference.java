package nl.galtatia.mrtd.model;

/**
 * The access control that the caller asks for.
 */
public enum AccessControlPreference {
    AUTO, BAC_ONLY, BAC_PREFERRED, PACE_ONLY, PACE_PREFERRED
}
