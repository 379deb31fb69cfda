/*
 * Answers scanning questions for the reader screens by reading DocumentReader's processing
 * settings and process params on every call, combined with device checks from DeviceInfo2 and the
 * connected BLE reader. The class has no fields, so a result reflects the settings at the moment
 * of the call. Several methods clamp out-of-range values to fixed defaults. resolveModeWithId
 * feeds resolveMode and resolveDocumentMode, which turn a scenario into one of the frame modes
 * "document", "id1", "max" or "none".
 */
package com.ralnevio.documentreader.api;

import app.scan.ConfigSource;
import app.scan.ProcessParams;
import app.scan.ScanConfig;

import android.app.Activity;
import android.os.Build;

import app.flashlight.CameraSelector;

import device.callbacks.ResponseCodes;

import com.ralnevio.documentreader.api.ble.BLEWrapper;

import app.docreader.result.ScenarioInfo;

import util.DeviceInfo2;
import util.Logger2;

abstract class ScanSettings {

    static ScanConfig getInstance() {
        return DocumentReader.getInstance().getProcessingSettings();
    }

    static boolean isRecordingEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isVideoEnabled();
    }

    /**
     * Outside confirm mode a camera is always needed. In confirm mode, an RFID step with infrared
     * scanning needs none, scan mode 0 leaves the choice to the settings flag, and any other scan
     * mode needs one.
     */
    static boolean isCameraRequired(boolean isRfid, boolean fromConfirmMode) {
        if (!fromConfirmMode) return true;
        if (isRfid && isInfraredScanning())
            return false;
        if (DocumentReader.getInstance().getProcessingSettings().getScanMode() == 0)
            return DocumentReader.getInstance().getProcessingSettings().isCameraRequired();
        return true;
    }

    static boolean isFlashEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isFlashEnabled();
    }

    static boolean isSoundEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isSoundEnabled();
    }

    static boolean isTorchEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isTorchEnabled();
    }

    /**
     * The pause setting holds unless the process params set overridePause to true. A null override
     * counts as no override, so paused plus null gives true.
     */
    static boolean isProcessingPaused() {
        return DocumentReader.getInstance().getProcessingSettings().isProcessingPaused() &&
                (DocumentReader.getInstance().getProcessParams().overridePause == null
                        || !DocumentReader.getInstance().getProcessParams().overridePause);
    }

    static boolean isCaptureOptionEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isCaptureOptionEnabled();
    }

    // false for models listed in the settings, otherwise whether Camera2 is supported
    private static boolean isBlockedModel() {
        return !(DocumentReader.getInstance().getProcessingSettings().getBlockedModels() != null &&
                DocumentReader.getInstance().getProcessingSettings().getBlockedModels().contains(Build.MODEL)) &&
                DeviceInfo2.isCamera2Supported();

    }

    static boolean isInfraredScanning() {
        return DocumentReader.getInstance().getProcessingSettings().isIrEnabled() || DeviceInfo2.isInfraredDevice();
    }

    /**
     * True only in the compact layout when infrared comes from the settings flag rather than from
     * the device; an infrared device always makes this false.
     */
    static boolean isBleScanActive() {
        return isCompactLayout() && isInfraredScanning() && !DeviceInfo2.isInfraredDevice();
    }

    static boolean isAutoFocusEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isAutoFocusEnabled();
    }

    /**
     * Both the caller's flag and the feature setting must be true.
     */
    static boolean isEnabledWith(boolean param) {
        return param && DocumentReader.getInstance().getProcessingSettings().isFeatureEnabled();
    }

    static void applyResult(ConfigSource config) {
    }

    static boolean isOcrEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isOcrEnabled();
    }


    static String resolveMode(ScenarioInfo scenarioInfo,
                              boolean fromSame, int mirrorNull) {
        // Passes -1 as the id, so a mirrorNull of -1 counts as matching.
        return resolveModeWithId(scenarioInfo, fromSame, mirrorNull, -1);
    }

    /**
     * Returns "none" for any named scenario when fromSame is set, or for Capture and FullAuth when
     * the two mirror values match on a scanner or infrared device. Otherwise the settings' mode is
     * used, or "id1" when it is null. An "id1" mode becomes "document" for a uvTorch scenario with
     * infrared enabled, or else "max" when both frame ratios are 0. Any unknown string ends as
     * "id1": a configured "passport" returns "id1".
     */
    static String resolveModeWithId(ScenarioInfo scenarioInfo,
                                    boolean fromSame, int mirrorNull, int mirrorId) {
        String scenarioName = (scenarioInfo != null) ? scenarioInfo.name : null;
        if (scenarioInfo != null && scenarioName != null &&
                (fromSame || ((scenarioName.equals("Capture")
                        || scenarioName.equals("FullAuth")))

                        && isSameValue(mirrorNull, mirrorId)
                        && (DeviceInfo2.isScannerDevice() || DeviceInfo2.isInfraredDevice())
                )) {
            return "none";
        }
        String mode = DocumentReader.getInstance().getProcessingSettings().getDocumentMode() != null
                ? DocumentReader.getInstance().getProcessingSettings().getDocumentMode() : "id1";
        if ("id1".equals(mode) && scenarioInfo != null) {

            if (scenarioInfo.uvTorch && DocumentReader.getInstance().getProcessingSettings().isIrEnabled())
                mode = "document";
            else if (scenarioInfo.frameKWHLandscape == 0.0 && scenarioInfo.frameKWHPortrait == 0.0)
                mode = "max";
        }
        switch (mode) {
            case "document":
            case "id1":
            case "max":
            case "none":
                return mode;
            default:
                return "id1";
        }
    }

    /**
     * FullAuth, or Capture with infrared scanning, returns 2 on scanner devices and 1 elsewhere;
     * the nested if returns in both branches, so the later checks are never reached for these
     * scenarios. Otherwise a configured facing of 0 or 2 gives 2 when isBlockedModel is true and 1
     * when it is false, and any other facing gives 1.
     */
    static int getCameraFacing() {
        if (DocumentReader.getInstance().getProcessParams().getScenario().equals("FullAuth") ||
                (DocumentReader.getInstance().getProcessParams().getScenario().equals("Capture") && isInfraredScanning()))
            if (DeviceInfo2.isScannerDevice()) {
                return 2;
            } else {
                return 1;
            }
        if (DocumentReader.getInstance().getProcessingSettings().getCameraFacing() == 0 ||
                DocumentReader.getInstance().getProcessingSettings().getCameraFacing() == 2) {
            return (isBlockedModel()) ? 2 : 1;
        }
        return 1;
    }

    /**
     * Only a series-process scenario uses the configured scan mode; every other scenario gets 2.
     */
    static int getScenarioMode(ScenarioInfo scenarioInfo) {
        return (scenarioInfo.seriesProcessMode)
                ? DocumentReader.getInstance().getProcessingSettings().getScanMode() : 2;
    }

    /**
     * Null inputs and the FullAuth or scanner-infrared Capture cases return camera 0. Other cases
     * read the "cameraID" intent extra, which is -1 when the intent lacks it. The FullAuth test
     * reads the passed scenario's name, while the Capture test reads the process params' scenario.
     */
    static int getCameraId(Activity context, ScenarioInfo scenarioInfo) {
        if (context == null || scenarioInfo == null) {
            return 0;
        }
        if (scenarioInfo.name.equals("FullAuth") ||
                (DocumentReader.getInstance().getProcessParams().getScenario().equals("Capture") &&
                        isInfraredScanning() && DeviceInfo2.isScannerDevice())) {
            return 0;
        } else {
            return context.getIntent().getIntExtra("cameraID", -1);
        }
    }

    /**
     * A "max" result is reported as "id1". The -1 mirror value equals resolveMode's own -1, so the
     * mirror condition always holds here.
     */
    static String resolveDocumentMode(ScenarioInfo scenarioInfo, boolean fromSame) {
        String mode = ScanSettings.resolveMode(scenarioInfo, fromSame, -1);
        return "max".equals(mode) ? "id1" : mode;
    }

    /**
     * A configured camera id wins. Without one, getCurrentCameraIndex yields -1, which is not 0,
     * so the result is 0.
     */
    static int getDefaultCameraIndex() {
        Integer obj = DocumentReader.getInstance().getProcessingSettings().getCameraId();

        if (obj == null) {
            if (getCurrentCameraIndex() == 0)
                return 1;
            else
                return 0;
        } else
            return obj;
    }

    /**
     * Infrared devices ask CameraSelector for the "infrared" camera id, scanner devices get 2, and
     * other devices get -1.
     */
    static int getSensorType() {
        return DeviceInfo2.isInfraredDevice() ? CameraSelector.getCameraId2("infrared")
                : DeviceInfo2.isScannerDevice() ? 2
                : -1;
    }

    static ConfigSource getCurrentResult() {
        DocumentReader.getInstance().getProcessingSettings().getPictureListener();
        return null;
    }

    static int getCurrentCameraIndex() {
        getCurrentResult();
        return -1;
    }

    /**
     * Values outside 0 to 4 fall back to 0: a setting of 7 gives 0, and a setting of 3 stays 3.
     */
    static int getBoundedMode() {
        int integer = DocumentReader.getInstance().getProcessingSettings().getBoundedMode();
        return integer < 0 || integer > 4 ? 0 : integer;
    }

    static int getSessionMode() {
        return DocumentReader.getInstance().getProcessingSettings().getSessionMode();
    }

    static int getCaptureCount() {
        return DocumentReader.getInstance().getProcessingSettings().getCaptureCount();
    }

    /**
     * Nonzero only for the front side when the scan mode is neither 1 nor 2. A frame timeout below
     * 0 or at least 30 becomes 5, so 12 stays 12 and 45 gives 5.
     */
    static long getDelayStartSeconds(boolean isFront) {
        if (DocumentReader.getInstance().getProcessingSettings().getScanMode() != 2 &&
                DocumentReader.getInstance().getProcessingSettings().getScanMode() != 1 && isFront) {
            long intOrDefault = DocumentReader.getInstance().getProcessingSettings().getFrameTimeout();
            return intOrDefault < 0 || intOrDefault >= 30 ? 5 : intOrDefault;

        } else {
            return 0;
        }
    }

    /**
     * Uses the same gate as getDelayStartSeconds, but with the capture timeout and an accepted
     * range of 0 to 59, so 75 becomes 10.
     */
    static long getDelayEndSeconds(boolean isFront) {
        if (DocumentReader.getInstance().getProcessingSettings().getScanMode() != 2 &&
                DocumentReader.getInstance().getProcessingSettings().getScanMode() != 1 && isFront) {
            long intOrDefault = DocumentReader.getInstance().getProcessingSettings().getCaptureTimeout();
            return intOrDefault < 0 || intOrDefault >= 60 ? 10 : intOrDefault;
        } else {
            return 0;
        }
    }

    static float getScale() {
        return DocumentReader.getInstance().getProcessingSettings().getScale();
    }

    /**
     * Index 0 of a FullAuth scenario on an infrared device uses the fixed 1.3; every other index
     * or case returns getScale.
     */
    static float getScaleForIndex(int index) {
        return DeviceInfo2.isInfraredDevice() &&
                DocumentReader.getInstance().getProcessParams().getScenario().equals("FullAuth") &&
                index == 0 ? 1.3f : getScale();
    }

    static boolean isCompactLayout() {
        return DocumentReader.getInstance().getProcessingSettings().isCompactLayout();
    }

    /**
     * A null or disconnected wrapper is never known. Otherwise the model number must contain
     * ResponseCodes.firstStatusCode, and a null model number counts as unknown.
     */
    static boolean isKnownReader(BLEWrapper wrapper) {
        if (wrapper != null && wrapper.isConnected()) {
            String modelNumber = wrapper.getModelNumber();
            return modelNumber != null && modelNumber.contains(ResponseCodes.firstStatusCode);
        }
        return false;
    }

    /**
     * Models containing ResponseCodes.secondStatusCode need a hardware revision of at least 10, so
     * "9" fails and "12" passes. A revision that parseInt rejects, including null, is logged and
     * accepted. Other connected models are accepted, and a null or disconnected wrapper is
     * rejected.
     */
    static boolean isCompatibleHardware(BLEWrapper wrapper) {
        if (wrapper != null && wrapper.isConnected()) {
            String modelNumber = wrapper.getModelNumber();

            if (modelNumber != null && modelNumber.contains(ResponseCodes.secondStatusCode)) {
                try {
                    int hardwareVersion = Integer.parseInt(wrapper.getHardwareRevision());
                    return hardwareVersion >= 10;
                } catch (NumberFormatException exception) {
                    Logger2.warn("Cannot parse hardware revision: " + exception.getMessage());
                    return true;
                }
            }
            return true; // by default
        }
        return false;
    }

    static boolean isNfcEnabled() {
        return DocumentReader.getInstance().getProcessingSettings().isRfidEnabled();
    }

    /**
     * Only statuses 1 and 2 count as valid; 0, 3 and negatives do not.
     */
    static boolean isValidStatus(int status) {
        return status == 1
                || status == 2;
    }

    static boolean isSameValue(int val1, int val2) {
        return val1 == val2;
    }

    static boolean isLegacyMode() {
        DocumentReader.getInstance().getProcessingSettings().getPictureListener();
        return false;
    }

    /**
     * Needs the settings flag, a scenario other than Capture, and a scan mode other than 2.
     */
    static boolean isFrontSensorAllowed() {
        return DocumentReader.getInstance().getProcessingSettings().isFrontSensorAllowed()
                && !DocumentReader.getInstance().getProcessParams().getScenario().equals("Capture")
                && DocumentReader.getInstance().getProcessingSettings().getScanMode() != 2;
    }

    static ProcessParams getProcessParams() {
        return DocumentReader.getInstance().getProcessParams();
    }

    /**
     * The plain accessors from here on forward to the settings object from getInstance, without
     * checking or clamping the value.
     */
    static int getCameraMode() {
        return getInstance().getCameraMode();
    }

    static boolean isDebugInfoEnabled() {
        return getInstance().isDebugInfoEnabled();
    }

    static int getOrientationMode() {
        return getInstance().getOrientationMode();
    }

    static int getPagesLimit() {
        return getInstance().getMaxPages();
    }

    static int getProcessMode() {
        return getInstance().getProcessMode();
    }

    static boolean isCloseButtonEnabled() {
        return getInstance().isCloseButtonEnabled();
    }

    /**
     * Mode 1 waits for the capture button before a picture is taken.
     */
    static boolean isCaptureButtonMode(int captureMode) {
        return captureMode == 1;
    }

    static boolean isFlashButtonVisible() {
        return getInstance().isFlashButtonVisible();
    }

    static boolean isFocusPauseEnabled() {
        return getInstance().isFocusPauseEnabled();
    }

    static boolean isLocateMode() {
        return getInstance().isLocateMode();
    }

    static int getVideoWidth() {
        return getInstance().getWidth();
    }

    static int getVideoHeight() {
        return getInstance().getHeight();
    }

    static float getDefaultZoom() {
        return getInstance().getZoom();
    }

    /**
     * The functionality's uvTorchEnable flag, which the RFID screen also reads as isIrEnabled.
     */
    static boolean isTorchModeEnabled() {
        return getInstance().isIrEnabled();
    }

    static int getAuthCameraId() {
        return getInstance().getAuthCameraId();
    }

    static boolean isMotionDetectionEnabled() {
        return getInstance().isMotionDetectionEnabled();
    }

    static boolean isSwitchCameraEnabled() {
        return getInstance().isSwitchCameraEnabled();
    }

    static boolean isTorchButtonEnabled() {
        return getInstance().isTorchButtonEnabled();
    }

    static boolean isFrameModeButtonEnabled() {
        return getInstance().isFrameModeButtonEnabled();
    }

    /**
     * Milliseconds before the first hint; a manual-crop scenario waits twice as long.
     */
    static long getHintDelay(boolean manualCrop) {
        return manualCrop ? getInstance().getHintDelay() * 2 : getInstance().getHintDelay();
    }

    /**
     * Doubles the retry delay for manual crop the same way getHintDelay does, so 1500 becomes
     * 3000.
     */
    static long getHintRetryDelay(boolean manualCrop) {
        return manualCrop ? getInstance().getHintRetryDelay() * 2 : getInstance().getHintRetryDelay();
    }

    /**
     * Pinch zoom needs the camera to allow it and the setting to be on.
     */
    static boolean isZoomAllowed(boolean pinchEnabled) {
        return pinchEnabled && getInstance().isZoomAllowed();
    }
}
