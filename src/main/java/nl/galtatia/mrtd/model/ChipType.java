package nl.galtatia.mrtd.model;

/**
 * The NFC technologies that a tag offers.
 */
public enum ChipType {
    NFC_A, NFC_B, NFC_F, NFC_V, NFC_BARCODE, ISO_DEP, MIFARE_CLASSIC, MIFARE_ULTRA_LIGHT, NDEF_FORMATABLE, NDEF, UNKNOWN
}
