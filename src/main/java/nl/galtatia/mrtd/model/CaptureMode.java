package nl.galtatia.mrtd.model;

/**
 * How a document image was captured.
 */
public enum CaptureMode {
    AUTO, MANUAL
}
