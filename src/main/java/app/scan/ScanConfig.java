/*
 * Mutable scan settings with public getters and package-private setters; fields with no setter
 * here keep their declared defaults. ScanConfigBuilder copies a config into a fresh instance, lets
 * the with-methods change that copy, and build writes the copy back into the original, so edits
 * stay invisible until build. Only the settings listed in copyConfig travel either way, and the
 * result-type list travels by reference.
 */
package app.scan;

import util.Logger2;

import java.util.ArrayList;
import java.util.List;

public class ScanConfig {
    private boolean isSecurityEnabled;
    private String sdkName = "Regula 0000";
    private int rotation;
    private boolean isVibrationEnabled = true;
    private boolean isBarcodeEnabled = true;
    private boolean isAutoCapture;
    private long frameTimeout = 5L;
    private long captureTimeout = 10L;
    private boolean isRecognizing;
    private boolean isSoundEnabled = true;
    private boolean isRawPrint;
    private boolean isDocumentCheckEnabled;
    private boolean isPhotoEnabled;
    private boolean isBluetoothEnabled;
    /**
     * Stored as a primitive, so setImageQuality unboxes its Integer argument (a null throws
     * NullPointerException) and getImageQuality boxes it back.
     */
    private int imageQuality;
    private String language;
    private boolean isAutoFocusCheck;
    private int cameraMode = 1;
    /**
     * The builder passes this reference on rather than a copy, so a config and its builder copy
     * share one list.
     */
    private List resultTypes = new ArrayList<>();
    private boolean isMrzEnabled;
    private float zoom = 1.0F;
    private boolean isMultiPageAllowed = false;
    /**
     * Null means no camera was chosen.
     */
    private Integer cameraId;
    private boolean isVideoEnabled;
    private int maxPages = 0;
    private float scale = 0.0F;
    private boolean isPreviewEnabled;
    private boolean isIrEnabled;
    private boolean rfidEnabled = true;
    private int width = 1920;
    private int height = 1080;
    private int scanMode;
    private boolean isCameraRequired;
    private boolean isFlashEnabled;
    private boolean isTorchEnabled;
    private boolean isProcessingPaused;
    private boolean isCaptureOptionEnabled;
    private List blockedModels;
    private boolean isFeatureEnabled;
    private boolean isOcrEnabled;
    private String documentMode;
    private int cameraFacing;
    private int boundedMode;
    private int sessionMode;
    private int captureCount;
    private boolean isCompactLayout;
    private boolean isFrontSensorAllowed;
    private Integer timeout;
    private boolean debugInfoEnabled = false;
    private int orientationMode = 0;
    private int processMode = 0;
    private boolean closeButtonEnabled = true;
    private boolean flashButtonVisible = false;
    private boolean focusPauseEnabled = false;
    private boolean locateMode = false;
    private boolean autoFocusEnabled = true;
    private int authCameraId = 0;
    private boolean motionDetectionEnabled = false;
    private boolean switchCameraEnabled = false;
    private boolean torchButtonEnabled = false;
    private boolean frameModeButtonEnabled = false;
    private long hintDelay = 5000L;
    private long hintRetryDelay = 10000L;
    private boolean zoomAllowed = true;

    public boolean isSecurityEnabled() {
        return this.isSecurityEnabled;
    }


    public boolean isVibrationEnabled() {
        return this.isVibrationEnabled;
    }

    public boolean isBarcodeEnabled() {
        return this.isBarcodeEnabled;
    }

    public boolean isSoundEnabled() {
        return this.isSoundEnabled;
    }

    public boolean isRfidEnabled() {
        return this.rfidEnabled;
    }


    public boolean isBluetoothEnabled() {
        return this.isBluetoothEnabled;
    }

    public boolean isDocumentCheckEnabled() {
        return this.isDocumentCheckEnabled;
    }

    public boolean isPhotoEnabled() {
        return this.isPhotoEnabled;
    }

    /**
     * Setters are package-private, so outside the package a config changes only through
     * ScanConfigBuilder.
     */
    void setSecurityEnabled(boolean enabled) {
        this.isSecurityEnabled = enabled;
    }

    void setSdkName(String name) {
        this.sdkName = name;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    void setBarcodeEnabled(boolean enabled) {
        this.isBarcodeEnabled = enabled;
    }

    void setAutoCapture(boolean autoCapture) {
        this.isAutoCapture = autoCapture;
    }

    void setSoundEnabled(boolean enabled) {
        this.isSoundEnabled = enabled;
    }

    void setVibrationEnabled(boolean enabled) {
        this.isVibrationEnabled = enabled;
    }

    void setLanguage(String language) {
        this.language = language;
    }

    public ScanConfig.ScanConfigBuilder toBuilder() {
        // For example, cfg.toBuilder().withAutoCapture(true) leaves cfg unchanged until build() is
        // called, after which cfg.isAutoCapture() is true.
        return new ScanConfigBuilder(this);
    }

    void setFrameTimeout(long timeout) {
        this.frameTimeout = timeout;
    }

    void setCaptureTimeout(long timeout) {
        this.captureTimeout = timeout;
    }

    void setSize(int width, int height) {
        // Width and height are set together, so the builder copies them as a pair.
        this.width = width;
        this.height = height;
    }


    void setRfidEnabled(boolean enabled) {
        this.rfidEnabled = enabled;
    }

    void setMaxPages(int pages) {
        this.maxPages = pages;
    }

    void setRecognizing(boolean isRecognizing) {
        this.isRecognizing = isRecognizing;
    }

    void setCameraMode(int mode) {
        this.cameraMode = mode;
    }

    void setVideoEnabled(boolean enabled) {
        this.isVideoEnabled = enabled;
    }

    void setScale(float scale) {
        this.scale = scale;
    }

    void setPreviewEnabled(boolean enabled) {
        this.isPreviewEnabled = enabled;
    }

    void setPhotoEnabled(boolean enabled) {
        this.isPhotoEnabled = enabled;
    }


    void setMrzEnabled(boolean enabled) {
        this.isMrzEnabled = enabled;
    }

    void setIrEnabled(boolean enabled) {
        this.isIrEnabled = enabled;
    }

    void setMultiPageAllowed(boolean allowed) {
        this.isMultiPageAllowed = allowed;
    }

    void setResultTypes(List types) {
        this.resultTypes = types;
    }

    void setImageQuality(Integer quality) {
        this.imageQuality = quality;
    }


    void setAutoRotate(boolean enabled) {
        // The flag is kept in isRawPrint, which isAutoRotate reads back.
        this.isRawPrint = enabled;
    }

    void setAutoFocusCheck(boolean enabled) {
        this.isAutoFocusCheck = enabled;
    }


    void setZoom(float zoom) {
        this.zoom = zoom;
    }

    void setCameraId(int id) {
        this.cameraId = id;
    }


    void setPictureListener(ConfigSource source) {
    }

    void setDocumentCheckEnabled(boolean enabled) {
        this.isDocumentCheckEnabled = enabled;
    }

    void setBluetoothEnabled(boolean enabled) {
        // The flag changes only when the optional Bluetooth device library is on the classpath;
        // otherwise a NullPointerException is thrown even for false.
        try {
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
            this.isBluetoothEnabled = enabled;
        } catch (ClassNotFoundException e) {
            throw new NullPointerException("BTDevice API is absent. You should include BTDevice API to your project for working with Mobile Authenticator functionality in your project.");
        }
    }



    public boolean isBtDeviceAvailable() {
        // Same class lookup as setBluetoothEnabled, but absence is reported as false instead of
        // thrown.
        try {
            Class.forName("com.ralnevio.btdevice.RegulaBleManager");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public String getSdkName() {
        return this.sdkName;
    }

    public String getLanguage() {
        return this.language;
    }

    public int getRotation() {
        return this.rotation;
    }

    public boolean isAutoCapture() {
        return this.isAutoCapture;
    }

    public long getFrameTimeout() {
        return this.frameTimeout;
    }

    public long getCaptureTimeout() {
        return this.captureTimeout;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }


    public int getMaxPages() {
        return this.maxPages;
    }


    public boolean isRecognizing() {
        return this.isRecognizing;
    }

    public int getCameraMode() {
        return this.cameraMode;
    }

    public boolean isVideoEnabled() {
        return this.isVideoEnabled;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean isPreviewEnabled() {
        return this.isPreviewEnabled;
    }


    public List getResultTypes() {
        return this.resultTypes;
    }


    public boolean isMrzEnabled() {
        return this.isMrzEnabled;
    }

    public ConfigSource getPictureListener() {
        return null;
    }

    public Integer getImageQuality() {
        return this.imageQuality;
    }

    public boolean isIrEnabled() {
        return this.isIrEnabled;
    }

    public float getZoom() {
        return this.zoom;
    }

    public boolean isAutoRotate() {
        return this.isRawPrint;
    }

    public boolean isMultiPageAllowed() {
        return this.isMultiPageAllowed;
    }

    public boolean isAutoFocusCheck() {
        return this.isAutoFocusCheck;
    }


    public Integer getCameraId() {
        return this.cameraId;
    }

    public int getScanMode() {
        return this.scanMode;
    }

    public boolean isCameraRequired() {
        return this.isCameraRequired;
    }

    public boolean isFlashEnabled() {
        return this.isFlashEnabled;
    }

    public boolean isTorchEnabled() {
        return this.isTorchEnabled;
    }

    public boolean isProcessingPaused() {
        return this.isProcessingPaused;
    }

    public boolean isCaptureOptionEnabled() {
        return this.isCaptureOptionEnabled;
    }

    public List getBlockedModels() {
        return this.blockedModels;
    }

    public boolean isFeatureEnabled() {
        return this.isFeatureEnabled;
    }

    public boolean isOcrEnabled() {
        return this.isOcrEnabled;
    }

    public String getDocumentMode() {
        return this.documentMode;
    }

    public int getCameraFacing() {
        return this.cameraFacing;
    }

    public int getBoundedMode() {
        return this.boundedMode;
    }

    public int getSessionMode() {
        return this.sessionMode;
    }

    public int getCaptureCount() {
        return this.captureCount;
    }

    public boolean isCompactLayout() {
        return this.isCompactLayout;
    }

    public boolean isFrontSensorAllowed() {
        return this.isFrontSensorAllowed;
    }

    public Integer getTimeout() {
        return this.timeout;
    }

    public boolean isDebugInfoEnabled() {
        return this.debugInfoEnabled;
    }

    public int getOrientationMode() {
        return this.orientationMode;
    }

    public int getProcessMode() {
        return this.processMode;
    }

    public boolean isCloseButtonEnabled() {
        return this.closeButtonEnabled;
    }

    public boolean isFlashButtonVisible() {
        return this.flashButtonVisible;
    }

    public boolean isFocusPauseEnabled() {
        return this.focusPauseEnabled;
    }

    public boolean isLocateMode() {
        return this.locateMode;
    }

    /**
     * The camera focuses by itself, as an image's parameters start (ImageParams.autoFocus); the
     * scan recognises only frames from a camera that does.
     */
    public boolean isAutoFocusEnabled() {
        return this.autoFocusEnabled;
    }

    public int getAuthCameraId() {
        return this.authCameraId;
    }

    public boolean isMotionDetectionEnabled() {
        return this.motionDetectionEnabled;
    }

    public boolean isSwitchCameraEnabled() {
        return this.switchCameraEnabled;
    }

    public boolean isTorchButtonEnabled() {
        return this.torchButtonEnabled;
    }

    public boolean isFrameModeButtonEnabled() {
        return this.frameModeButtonEnabled;
    }

    public long getHintDelay() {
        return this.hintDelay;
    }

    public long getHintRetryDelay() {
        return this.hintRetryDelay;
    }

    public boolean isZoomAllowed() {
        return this.zoomAllowed;
    }


    public static class ScanConfigBuilder {
        /**
         * target is a detached copy that the with-methods edit; source is the instance toBuilder
         * was called on.
         */
        private final ScanConfig target;
        private final ScanConfig source;

        ScanConfigBuilder(ScanConfig target) {
            // The argument is the config being edited: it becomes source, and a new instance
            // receives its values.
            this.source = target;
            this.target = new ScanConfig();
            this.copyConfig(this.target, this.source);
        }

        /**
         * Copies field by field through the setters; fields without a setter (scanMode, timeout,
         * hintDelay and the button flags among them) are not part of the copy.
         */
        private void copyConfig(ScanConfig target, ScanConfig source) {
            target.setSecurityEnabled(source.isSecurityEnabled());
            target.setSdkName(source.getSdkName());
            target.setLanguage(source.getLanguage());
            target.setIrEnabled(source.isIrEnabled());
            target.setRotation(source.getRotation());
            target.setAutoRotate(source.isAutoRotate());
            target.setAutoFocusCheck(source.isAutoFocusCheck());
            target.setAutoCapture(source.isAutoCapture());
            target.setFrameTimeout(source.getFrameTimeout());
            target.setCaptureTimeout(source.getCaptureTimeout());
            target.setVibrationEnabled(source.isVibrationEnabled());
            target.setBarcodeEnabled(source.isBarcodeEnabled());
            target.setSoundEnabled(source.isSoundEnabled());
            target.setRfidEnabled(source.isRfidEnabled());
            target.setRecognizing(source.isRecognizing());

            // A missing Bluetooth library makes setBluetoothEnabled throw; catching it here lets
            // the remaining fields copy, and the receiving config keeps its previous Bluetooth
            // flag.
            try {
                target.setBluetoothEnabled(source.isBluetoothEnabled());
            } catch (Exception e) {
                Logger2.error(e);
            }

            target.setDocumentCheckEnabled(source.isDocumentCheckEnabled());
            target.setMaxPages(source.getMaxPages());
            target.setMultiPageAllowed(source.isMultiPageAllowed());
            target.setSize(source.getWidth(), source.getHeight());
            target.setPhotoEnabled(source.isPhotoEnabled());
            target.setZoom(source.getZoom());
            // Skipped when null, since setCameraId takes an int and unboxing null would throw; the
            // receiving config keeps its own value.
            if (source.getCameraId() != null) {
                target.setCameraId(source.getCameraId());
            }

            target.setScale(source.getScale());
            target.setCameraMode(source.getCameraMode());
            target.setResultTypes(source.getResultTypes());
            target.setMrzEnabled(source.isMrzEnabled());
            target.setPreviewEnabled(source.isPreviewEnabled());
            target.setVideoEnabled(source.isVideoEnabled());
            target.setPictureListener(source.getPictureListener());
            // Only positive qualities are copied; 0 or less leaves the receiving config's value.
            if (source.getImageQuality() != null && source.getImageQuality() > 0) {
                target.setImageQuality(source.getImageQuality());
            }

        }

        public void build() {
            // Copies the edited config back over the original, so callers holding the original see
            // the changes; the builder can keep editing and build again.
            this.copyConfig(this.source, this.target);
        }

        public ScanConfig.ScanConfigBuilder withVideoEnabled(boolean enabled) {
            // Each with-method edits only the detached copy and returns the builder for chaining.
            this.target.setVideoEnabled(enabled);
            return this;
        }

        public ScanConfig.ScanConfigBuilder withRotation(int rotation) {
            this.target.setRotation(rotation);
            return this;
        }

        public ScanConfig.ScanConfigBuilder withAutoCapture(boolean enabled) {
            this.target.setAutoCapture(enabled);
            return this;
        }

        public ScanConfig.ScanConfigBuilder withBarcodeEnabled(boolean enabled) {
            this.target.setBarcodeEnabled(enabled);
            return this;
        }

        public ScanConfig.ScanConfigBuilder withDocumentCheck(boolean enabled) {
            this.target.setDocumentCheckEnabled(enabled);
            return this;
        }
    }
}
