/*
 * Carries session fields and the server-supplied configuration, and parcels both. Configuration is
 * a list of key/value items with a type code (1 string, 2 integer, 3 boolean, 4 double).
 * updateConfiguration merges new items in by key. Each public getter reads one setting through the
 * private typed lookups and falls back to a built-in default when the key is absent, has another
 * type code, or will not parse. The attempt counters and session strings are public fields with no
 * logic of their own.
 */
package com.fenrotec.appbase.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import util.AppLogger;

public class ApplicationState implements Parcelable {
    /**
     * These type codes differ from ApplicationResource, where 2 means an image, so the same
     * ConfigItem.type number is read differently in each list.
     */
    public List<ConfigItem> applicationConfiguration;
    public CorrelationContext userJourneyContext;
    public int appLogLevel;

    public String sessionId;
    public String token;
    public String userSelectedContactType;

    public int qrScanAttempts = 0;
    public String connectionCode;
    public int connectionCodeAttempts = 0;

    private final static String TAG = "ApplicationState";

    private static int INTEGER_TYPE = 2;
    private static int DOUBLE_TYPE = 4;
    private static int BOOL_TYPE = 3;
    private static int STRING_TYPE = 1;

    public static final Creator<ApplicationState> CREATOR = new Creator<ApplicationState>() {
        @Override
        public ApplicationState createFromParcel(Parcel in) {
            return new ApplicationState(in);
        }

        @Override
        public ApplicationState[] newArray(int size) {
            return new ApplicationState[size];
        }
    };

    public ApplicationState() {
        this.applicationConfiguration = new ArrayList<>();
        this.userJourneyContext = new CorrelationContext();
        // Log level starts at 1 here. A parcelled copy takes its level from the parcel instead.
        this.appLogLevel = 1;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * method without the other shifts every later read.
     */
    public ApplicationState(Parcel in) {
        if (this.applicationConfiguration == null)
            applicationConfiguration = new ArrayList<>();

        in.readTypedList(this.applicationConfiguration, ConfigItem.CREATOR);

        this.userJourneyContext = in.readParcelable(CorrelationContext.class.getClassLoader());
        this.sessionId = in.readString();
        this.token = in.readString();
        this.userSelectedContactType = in.readString();

        this.qrScanAttempts = in.readInt();

        this.connectionCode = in.readString();
        this.connectionCodeAttempts = in.readInt();
        this.appLogLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.applicationConfiguration);
        dest.writeParcelable(this.userJourneyContext, flags);
        dest.writeString(this.sessionId);
        dest.writeString(this.token);
        dest.writeString(this.userSelectedContactType);

        dest.writeInt(this.qrScanAttempts);

        dest.writeString(this.connectionCode);
        dest.writeInt(this.connectionCodeAttempts);
        dest.writeInt(this.appLogLevel);
    }

    /**
     * Returns the first item whose key matches and whose type is 2, parsed as an int. If that
     * value does not parse, it logs a warning and returns the default without checking later
     * items. For example, SessionLength stored as "abc" with type 2 gives 1800.
     */
    private int getIntByKey(String key, int defaultValue) {
        int result = defaultValue;
        if (applicationConfiguration == null || applicationConfiguration.isEmpty())
            return result;

        for (ConfigItem configItem : applicationConfiguration)
            if (configItem.key.equals(key) && configItem.type == ApplicationState.INTEGER_TYPE) {
                try {
                    result = Integer.parseInt(configItem.value);
                    return result;
                } catch (NumberFormatException ex) {
                    AppLogger.getInstance().warn("ApplicationState", "Incorrect format for config " + key);
                    return result;
                }
            }

        return result;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case, so other text such as
     * "yes" gives false rather than the default. The default applies only when no type 3 item has
     * the key.
     */
    private boolean getBoolByKey(String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (applicationConfiguration == null || applicationConfiguration.isEmpty())
            return result;

        for (ConfigItem configItem : applicationConfiguration)
            if (configItem.key.equals(key) && configItem.type == ApplicationState.BOOL_TYPE) {
                try {
                    result = Boolean.parseBoolean(configItem.value);
                    return result;
                } catch (NumberFormatException ex) {
                    AppLogger.getInstance().warn("ApplicationState", "Incorrect format for config " + key);
                    return result;
                }
            }

        return result;
    }

    /**
     * Unlike the int and bool lookups, the value is returned unparsed, so a matching item with a
     * null value gives null.
     */
    private String getStringByKey(String key, String defaultValue) {
        String result = defaultValue;
        if (applicationConfiguration == null || applicationConfiguration.isEmpty())
            return result;

        for (ConfigItem configItem : applicationConfiguration)
            if (configItem.key.equals(key) && configItem.type == ApplicationState.STRING_TYPE) {
                result = configItem.value;
                break;
            }
        return result;
    }

    /**
     * Replaces items key by key: an existing item with the same key, whatever its type, is removed
     * and the new one appended. Replaced settings therefore move to the end of the list, and if
     * config repeats a key, the last copy wins.
     */
    public void updateConfiguration(List<ConfigItem> config) {
        for (ConfigItem configItem : config) {
            ConfigItem exists = findConfig(configItem.key);
            if (exists != null)
                applicationConfiguration.remove(exists);

            applicationConfiguration.add(configItem);
        }
    }

    /**
     * Matches on key only and returns the first match. Every stored item needs a non-null key for
     * the equals call.
     */
    private ConfigItem findConfig(String key) {
        for (ConfigItem configItem : applicationConfiguration)
            if (configItem.key.equals(key))
                return configItem;

        return null;
    }

    public int getSessionTimeout() {
        return getIntByKey("SessionLength", 1800);
    }

    public int getSessionTimeoutWarning() {
        return getIntByKey("SessionTimeoutWarningLeadTime", 120);
    }

    /**
     * Defaults to true, so integrity checking stays on unless a type 3 item says otherwise.
     */
    public boolean getDeviceIntegrityEnabled() {
        return getBoolByKey("DeviceIntegrityEnabled", true);
    }

    public int getDeviceIntegrityRandomDelayCeilingBetweenAttempts() {
        return getIntByKey("DeviceIntegrityRandomDelayCeilingBetweenAttempts", 1000);
    }

    public int getDeviceIntegrityMaxDelayBetweenAttemptsInSeconds() {
        return getIntByKey("DeviceIntegrityMaxDelayBetweenAttemptsInSeconds", 10);
    }

    public int getDeviceIntegrityMaxAttempts() {
        return getIntByKey("DeviceIntegrityMaxAttempts", 2);
    }

    public int getQRCodeScanTimeout() {
        return getIntByKey("QRCodeScanTimeOut", 30);
    }

    public int getQRCodeMaxAttempts() {
        return getIntByKey("QRCodeScanMaxAttempts", 4);
    }

    public int getConnectionCodeCodeLoopFrequency() {
        return getIntByKey("ConnectionCodeCodeLoopFrequency", 5);
    }

    public int getConnectionCodeCodeLoopDelay() {
        return getIntByKey("ConnectionCodeCodeLoopDelay", 15);
    }

    public int getConnectionCodeCodeLoopMaxTime() {
        return getIntByKey("ConnectionCodeCodeLoopMaxTime", 120);
    }

    public int getConnectionCodeCodeMaxAttempts() {
        return getIntByKey("ConnectionCodeCodeMaxAttempts", 2);
    }

    public int getSecurityCodeMaxAttempts() {
        return getIntByKey("SecurityCodeMaxAttempts", 5);
    }

    public boolean getShareScreenMode() {
        return getBoolByKey("ShareScreenMode", false);
    }

    public boolean getShowAccessibilityMenuOption() {
        return getBoolByKey("ShowAccessibilityMenuOption", false);
    }

    public String getAppCompleteRedirectUrl() {
        // An empty default means callers get "" rather than null when the URL is not configured.
        return getStringByKey("AppCompleteRedirectUrl", "");
    }

    public String getAlternateIDConfirmationUrl() {
        return getStringByKey("AlternateIDConfirmationURL", "");
    }

    public String getProductName() {
        // Unlike the URL getters, this one defaults to a non-empty name.
        return getStringByKey("ProductName", "Development");
    }

    public String getUKVIApplyingUrl() {
        return getStringByKey("UKVIApplyingUrl", "");
    }

    public String getUKVIAccountSignInUrl() {
        return getStringByKey("UKVIAccountSignInUrl", "");
    }

    public String getUKVIUpdateDetailsUrl() {
        return getStringByKey("UKVIUpdateDetailsUrl", "");
    }

    public String getOpenSourceAttestationUrl() {
        return getStringByKey("AboutOpenSourceSoftwareUrl", "");
    }
}
