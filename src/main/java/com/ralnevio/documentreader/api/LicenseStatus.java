package com.ralnevio.documentreader.api;

import org.json.JSONObject;

/**
 * Результат разбора поля {@code license} из ответа инициализации.
 *
 * <p>Хранит сообщение, признак показа логотипа, статус лицензии, код ошибки
 * и признак инициализации RFID.
 */
class LicenseStatus {
    private int errorCode;
    private String message;
    private boolean showLogo;
    private boolean rfidInitialized;
    private boolean licenseValid;

    /**
     * Defaults describe an unchecked license: error -1, invalid, no logo; they remain when the
     * response lacks these fields.
     */
    protected LicenseStatus() {
        this.errorCode = -1;
        this.showLogo = false;
        this.licenseValid = false;
        this.message = "Not checked";
    }

    /**
     * Разбирает корневой JSON ответа и извлекает из него признак инициализации RFID
     * и сведения о лицензии.
     */
    void parseLicense(JSONObject root) {
        // A null root or a missing block keeps the current values; each missing field falls back
        // to the constructor default, e.g. no errorCode gives -1.
        if (root != null) {
            JSONObject initialized = root.optJSONObject("initialized");
            if (initialized != null) {
                // rfid is false unless the initialized block says otherwise.
                this.rfidInitialized = initialized.optBoolean("rfid", false);
            }

            JSONObject licenseObj = root.optJSONObject("license");
            if (licenseObj != null) {
                this.message = licenseObj.optString("message", "Not checked");
                this.showLogo = licenseObj.optBoolean("showLogo", false);
                this.licenseValid = licenseObj.optBoolean("status", false);
                this.errorCode = licenseObj.optInt("errorCode", -1);
            }
        }
    }

    public String getMessage() {
        return this.message;
    }

    int getErrorCode() {
        return this.errorCode;
    }

    public boolean isRfidInitialized() {
        return this.rfidInitialized;
    }

    public boolean isShowLogo() {
        return this.showLogo;
    }

    public boolean isLicenseValid() {
        return this.licenseValid;
    }
}
