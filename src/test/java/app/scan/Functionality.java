package app.scan;

/**
 * Sets the functionality's uvTorchEnable flag (ScanConfig.isIrEnabled), as the functionality
 * builder copies it in.
 */
public final class Functionality {
    public static void setUvTorch(ScanConfig config, boolean enabled) {
        config.setIrEnabled(enabled);
    }
}
