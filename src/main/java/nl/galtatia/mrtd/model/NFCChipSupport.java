package nl.galtatia.mrtd.model;

/**
 * Whether a document model has a chip that can be read.
 */
public enum NFCChipSupport {
    SUPPORTED, UNSUPPORTED, NO_NFC_CHIP, UNKNOWN
}
