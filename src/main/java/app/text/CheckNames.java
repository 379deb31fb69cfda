package app.text;

/**
 * Names of the image-quality checks, by the check codes the results carry; the names are those of
 * the QualityThresholds settings.
 */
public abstract class CheckNames {
    private static final String[] NAMES = {
            "glaresCheck", "focusCheck", "dpiThreshold", "colornessCheck", "angleThreshold",
            "documentPositionIndent", "moireCheck"
    };

    /**
     * An unknown code gives null.
     */
    public static String nameOf(int code) {
        return code >= 0 && code < NAMES.length ? NAMES[code] : null;
    }
}
