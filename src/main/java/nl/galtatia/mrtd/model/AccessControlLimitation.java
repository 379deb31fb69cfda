package nl.galtatia.mrtd.model;

/**
 * Access control that a document model is known not to support.
 */
public enum AccessControlLimitation {
    NONE, NO_BAC, NO_PACE, UNKNOWN
}
