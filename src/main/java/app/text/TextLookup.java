package app.text;

/**
 * Names of the barcode types by the reader's barcode type codes, as the doBarcodes setting of
 * ProcessParams takes them.
 */
public abstract class TextLookup {
    private static final String[] NAMES = {
            "UNKNOWN", "CODE128", "CODE39", "EAN8", "ITF", "PDF417", "STF", "MTF", "IATA", "CODABAR",
            "UPCA", "CODE93", "UPCE", "EAN13", "QRCODE", "AZTEC", "DATAMATRIX", "ALL_1D", "CODE11"
    };

    /**
     * An unknown code gives the unknown type's name.
     */
    public static String getText(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : NAMES[0];
    }
}
