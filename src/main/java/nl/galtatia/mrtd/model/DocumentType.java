package nl.galtatia.mrtd.model;

/**
 * The kind of chip document: an ICAO 9303 travel document or an EU/ISO driving licence.
 */
public enum DocumentType {
    ICAO_MRTD, EU_EDL
}
