package nl.galtatia.mrtd.model;

/**
 * How much of a read the session keeps: all of it, or (LIGHT) no raw chip data.
 */
public enum SessionType {
    STANDARD, LIGHT
}
