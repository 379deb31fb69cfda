package nl.galtatia.mrtd.model;

/**
 * Where the chip of a document model is.
 */
public enum NFCReadLocation {
    PASSPORT_FRONT_MIDDLE, PASSPORT_FRONT_LOW, PASSPORT_INNER_BACK_MIDDLE, ID_MIDDLE, DL_MIDDLE
}
