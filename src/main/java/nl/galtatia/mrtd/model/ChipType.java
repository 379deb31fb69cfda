package nl.galtatia.mrtd.model;

/**
 * The NFC technologies that a tag offers, named as Android's tag technology classes.
 */
public enum ChipType {
    IsoDep, MifareClassic, MifareUltralight, Ndef, NdefFormatable, NfcA, NfcB, NfcBarcode, NfcF, NfcV, Unknown
}
