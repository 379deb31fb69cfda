/*
 * Keeps server-supplied configuration as a process-wide key/value map and copies it onto a
 * session's device info. Callers first fill the map with load and then call applyConfig; the typed
 * getters can also be read directly. Every getter logs a debug line and returns null when a key is
 * absent or holds null, so the session fields it feeds stay null in that case. applyConfig then
 * drops whole feature sections whose step is not listed in the session's context catalog.
 */
package com.solvenix.wrcore.util;

import android.util.Log;

import com.solvenix.wrcore.restapi.ApplicationConfigApi;
import com.solvenix.wrcore.restapi.UserJourneyApi;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConfigManager { // Stores the configuration items as key-value pairs and applies them to a session.
    /**
     * Created lazily by getInstance. The map it owns lasts as long as the process, so values from
     * earlier loads remain until they are overwritten.
     */
    private static ConfigManager instance;
    private final String logTag;
    /**
     * Maps each config key to its value as received. Values are cast on read, so the type stored
     * for a key must match the getter used for it.
     */
    private final HashMap configMap;
    private ConfigManager() {
        this.logTag = "ConfigManager";
        this.configMap = new HashMap();
    }
    /**
     * Synchronized so that concurrent first calls cannot create two instances and split the
     * configuration between them.
     */
    public static synchronized ConfigManager getInstance() {
        if (instance == null)
            instance = new ConfigManager();
        return instance;
    }

    /**
     * Only the log message tells apart a key the server never sent from one sent with a null
     * value; both return null. A stored value that is not a Boolean throws ClassCastException.
     */
    public Boolean getBoolean(String key) {
        if (!this.configMap.containsKey(key)) {
            Log.d("ConfigManager", "Configuration missing from server: " + key);
            return null;
        } else if (this.configMap.get(key) == null) {
            Log.d("ConfigManager", "Configuration has no value from server: " + key);
            return null;
        } else
            return (Boolean) this.configMap.get(key);
    }

    /**
     * Integers are expected to arrive as Double and are truncated by intValue, so a stored 30.0
     * returns 30 and 2.9 returns 2. An Integer or String stored under the key throws
     * ClassCastException instead of being converted.
     */
    public Integer getInteger(String key) {
        if (!this.configMap.containsKey(key)) {
            Log.d("ConfigManager", "Configuration missing from server: " + key);
            return null;
        } else if (this.configMap.get(key) == null) {
            Log.d("ConfigManager", "Configuration has no value from server: " + key);
            return null;
        } else
            return ((Double) this.configMap.get(key)).intValue();
    }

    /**
     * Handles absent and null values the same way as the other getters; any value that is not a
     * String throws ClassCastException.
     */
    public String getString(String key) {
        if (!this.configMap.containsKey(key)) {
            Log.d("ConfigManager", "Configuration missing from server: " + key);
            return null;
        } else if (this.configMap.get(key) == null) {
            Log.d("ConfigManager", "Configuration is null from server: " + key);
            return null;
        } else
            return (String) this.configMap.get(key);
    }

    /**
     * Adds or overwrites one entry per item. A key repeated in the list keeps the last item's
     * value, and keys from earlier loads that are not repeated stay in the map. A null list throws
     * NullPointerException.
     */
    public void load(ArrayList<UserJourneyApi.ConfigItem> configItems) {
        for (UserJourneyApi.ConfigItem item : configItems) {
            this.configMap.put(item.Key, item.Value);
        }
    }

    /**
     * Requires session.deviceInfo and session.config.ContextCatalogSteps to be set, since both are
     * dereferenced without checks. Each call starts from new section objects, so nothing from a
     * previous application survives.
     */
    public void applyConfig(IdvSession session) {
        // The sections are created before any field is written because the nested assignments
        // below write into them. Sections that are not needed are nulled only at the end.
        session.deviceInfo.MRZ = new ApplicationConfigApi.MrzConfig();
        session.deviceInfo.NFC = new ApplicationConfigApi.NfcConfig();
        session.deviceInfo.IDD = new ApplicationConfigApi.IddConfig();
        session.deviceInfo.Liveness = new ApplicationConfigApi.LivenessConfig();
        session.deviceInfo.Selfie = new ApplicationConfigApi.SelfieConfig();
        session.deviceInfo.Fingerprint = new ApplicationConfigApi.FingerprintConfig();

        // For top-level fields, a key that was never loaded leaves the matching field null instead
        // of keeping any earlier value.
        session.deviceInfo.ProductName = this.getString("ProductName");
        session.deviceInfo.UseAppGuideUrl = this.getString("UseAppGuideUrl");
        session.deviceInfo.ContactUsDetailsUrl = this.getString("ContactUsDetailsUrl");
        session.deviceInfo.GoBackAfterCompleteIdentityUrl = this.getString("GoBackAfterCompleteIdentityUrl");
        // Numeric timeouts and limits go through getInteger, so they depend on the Double form it
        // expects.
        session.deviceInfo.SessionTimeout = this.getInteger("SessionLengthInMinutes");
        session.deviceInfo.SessionTimeoutPIN = this.getInteger("SessionLengthPINInMinutes");
        session.deviceInfo.SessionTimeoutWarning = this.getInteger("SessionTimeoutWarningInSeconds");
        session.deviceInfo.ShareScreenMode = this.getBoolean("ShareScreenMode");
        session.deviceInfo.QRCodeScanTimeOut = this.getInteger("QRCodeScanTimeOut");
        session.deviceInfo.QRCodeScanMaxAttempts = this.getInteger("QRCodeScanMaxAttempts");
        session.deviceInfo.NameCorrection = this.getInteger("NameCorrection");
        session.deviceInfo.LivenessProvider = this.getInteger("LivenessProvider");
        session.deviceInfo.NFCReaderTool = this.getInteger("NFCReaderTool");
        session.deviceInfo.AppEnvironment = this.getString("AppEnvironment");
        session.deviceInfo.DisplayWelcomePage = this.getBoolean("DisplayWelcomePage");
        session.deviceInfo.DisplaySummaryCancel = this.getBoolean("DisplaySummaryCancel");
        session.deviceInfo.DisplayGuidanceScreens = this.getBoolean("DisplayGuidanceScreens");
        session.deviceInfo.NameRegex = this.getString("NameRegex");
        session.deviceInfo.DisplayHandBackPage = this.getBoolean("DisplayHandBackPage");
        session.deviceInfo.DisplayTermsOfService = this.getBoolean("DisplayTermsOfService");
        session.deviceInfo.DisplayMenu = this.getBoolean("DisplayMenu");
        session.deviceInfo.AllowChangeOfLanguage = this.getBoolean("AllowChangeOfLanguage");
        session.deviceInfo.AccessibilityMenuOption = this.getBoolean("AccessibilityMenuOption");
        session.deviceInfo.CreateSTO = this.getBoolean("CreateSTO");
        session.deviceInfo.PhotoValidationType = this.getString("PhotoValidationType");
        session.deviceInfo.UITheme = this.getString("UITheme");
        
        // Server key names sometimes differ from field names. For example,
        // MRZScanFrequencyLockTimeInHours fills MrzLockoutInHours and NFCDeviceUrl fills
        // NfcServerUrl, so search by key when tracing a value.
        session.deviceInfo.MRZ.MrzRetries = this.getInteger("MRZRetries");
        session.deviceInfo.MRZ.MrzTimeOut = this.getInteger("MRZTimeout");
        session.deviceInfo.MRZ.BioPageImageQuality = this.getInteger("BioPageImageQuality");
        session.deviceInfo.MRZ.AllowInvalidDocuments = this.getBoolean("AllowInvalidDocuments");
        session.deviceInfo.MRZ.MrzLockoutInHours = this.getInteger("MRZScanFrequencyLockTimeInHours");
        session.deviceInfo.MRZ.VerifyEligibilityCallback = this.getBoolean("VerifyEligibilityCallback");
        session.deviceInfo.NFC.NfcTimeOut = this.getInteger("NFCTimeout");
        session.deviceInfo.NFC.NfcRetries = this.getInteger("NFCRetries");
        session.deviceInfo.NFC.NfcOptional = this.getBoolean("NFCOptional");
        session.deviceInfo.NFC.NfcServerUrl = this.getString("NFCDeviceUrl");
        session.deviceInfo.NFC.NfcAccessKey = this.getString("NFCAccessKey");
        session.deviceInfo.NFC.EnableEACCA = this.getBoolean("NFCEnableEACCA");
        session.deviceInfo.NFC.NFCChipReadTimeout = this.getInteger("NFCChipReadTimeoutInSeconds");
        session.deviceInfo.IDD.IddTimeOut = this.getInteger("IDDTimeout");
        session.deviceInfo.IDD.IddRetries = this.getInteger("IDDRetries");
        session.deviceInfo.IDD.IddDisplayInfo = this.getBoolean("IDDDisplayInfo");
        session.deviceInfo.IDD.IddScanSkip = this.getBoolean("IDDScanSkip");
        session.deviceInfo.IDD.IddBioPageImageQuality = this.getInteger("IDDBioPageImageQuality");
        session.deviceInfo.Liveness.BaseUrl = this.getString("JalleLorSDKBaseUrl");
        session.deviceInfo.Liveness.BaseUrlV2 = this.getString("IProovSDKBaseUrlV2");
        session.deviceInfo.Liveness.JalleLorAssuranceType = this.getString("JalleLorAssuranceType");
        session.deviceInfo.Liveness.LivenessRetries = this.getInteger("LivenessRetries");
        session.deviceInfo.Liveness.LivenessOptional = this.getBoolean("LivenessOptional");
        session.deviceInfo.Liveness.LivenessTimeOut = this.getInteger("LivenessTimeout");
        session.deviceInfo.Liveness.LivenessMaxAttempts = this.getInteger("LivenessMaxAttempts");
        session.deviceInfo.Liveness.LivenessMinimumAge = this.getInteger("LivenessMinimumAge");
        session.deviceInfo.Liveness.AwareWorkflow = this.getString("AwareWorkflow");
        session.deviceInfo.Liveness.AwareUsername = this.getString("AwareUsername");
        session.deviceInfo.Liveness.AwareServerURL = this.getString("AwareServerURL");
        session.deviceInfo.Selfie.SelfieRetries = this.getInteger("SelfieRetries");
        session.deviceInfo.Selfie.SelfieOverride = this.getBoolean("SelfieOverride");
        session.deviceInfo.Selfie.MinWidth = this.getInteger("SelfieMinWidth");
        session.deviceInfo.Selfie.MinHeight = this.getInteger("SelfieMinHeight");
        session.deviceInfo.Fingerprint.FingerprintOptional = this.getBoolean("FingerprintOptional");
        session.deviceInfo.Fingerprint.FingerprintTimeout = this.getInteger("FingerprintTimeout");
        session.deviceInfo.Fingerprint.FingerprintNFIQScore = this.getInteger("FingerprintNFIQScore");
        session.deviceInfo.Fingerprint.FingerprintRetries = this.getInteger("FingerprintRetries");
        session.deviceInfo.Fingerprint.FingerprintBasedOnAge = this.getInteger("FingerprintBasedOnAge");

        // Collects the journey's step names. Duplicates do no harm because only membership is
        // tested below.
        ArrayList<String> enabledSteps = new ArrayList<>();
        for (UserJourneyApi.ContextStepItem step : session.config.ContextCatalogSteps) {
            enabledSteps.add(step.StepName);
        }

        // A section is kept only when its step name appears. For example, the steps Mrz and Slf
        // keep MRZ and Selfie and null NFC, Liveness, IDD and Fingerprint. Names are compared
        // exactly, including case.
        if (!enabledSteps.contains("Mrz"))
            session.deviceInfo.MRZ = null;

        // NFC is kept if either Nfc or Nfc2 is listed; it is the only section with two accepted
        // step names.
        if (!enabledSteps.contains("Nfc"))
            if (!enabledSteps.contains("Nfc2"))
                session.deviceInfo.NFC = null;

        // Liveness is kept only for the step named Liv1.
        if (!enabledSteps.contains("Liv1"))
            session.deviceInfo.Liveness = null;

        if (!enabledSteps.contains("Idd"))
            session.deviceInfo.IDD = null;

        if (!enabledSteps.contains("Slf"))
            session.deviceInfo.Selfie = null;

        if (!enabledSteps.contains("Fpt"))
            session.deviceInfo.Fingerprint = null;

    }
}
