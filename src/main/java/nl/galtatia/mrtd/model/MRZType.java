package nl.galtatia.mrtd.model;

/**
 * The ICAO 9303 layout of a machine readable zone.
 */
public enum MRZType {
    TD1, TD2, TD3
}
