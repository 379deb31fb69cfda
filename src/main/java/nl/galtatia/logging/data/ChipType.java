package nl.galtatia.logging.data;

/**
 * The NFC technologies that a tag offers, as logged in Chip2.
 */
public enum ChipType {
    NFC_A, NFC_B, NFC_F, NFC_V, NFC_BARCODE, ISO_DEP, MIFARE_CLASSIC, MIFARE_ULTRA_LIGHT, NDEF_FORMATABLE, NDEF, UNKNOWN
}
