package nl.galtatia.mrtd.model;

/**
 * The access control protocols of a chip.
 */
public enum AccessControlType {
    UNKNOWN, BAC, BAP, PACE, TA
}
