package text;

/**
 * Names of the barcode formats that the document reader's doBarcodes setting takes, by code.
 */
public abstract class TextLanguages {
    private static final String[] NAMES = {
            "unknown", "code128", "code39", "ean8", "itf", "pdf417", "stf", "mtf", "iata", "codabar",
            "upca", "code93", "upce", "ean13", "qrcode", "aztec", "datamatrix"
    };

    /**
     * An unknown code gives "unknown".
     */
    public static String getLanguage(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : NAMES[0];
    }
}
