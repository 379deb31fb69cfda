/*
 * Converts the license object of the initialization response into an expiry date, an optional list
 * of country filters and an RFID flag; the fields stay null or false for whatever the JSON lacks.
 */
package com.ralnevio.documentreader.api;

import util.Logger2;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Сведения о лицензии из ответа инициализации ядра: срок действия,
 * фильтр стран и поддержка RFID.
 *
 * @see DocumentReader
 */
public class LicenseDetails {
    private Date expiryDate;
    private ArrayList countryFilter;
    private boolean rfidSupported;

    protected LicenseDetails() {
    }

    /**
     * Преобразует JSON лицензии в типизированное представление.
     */
    void parse(JSONObject licenseObj) {
        try {
            // The value is in seconds and is converted to milliseconds for Date; for example,
            // 86,400 becomes 86,400,000 ms. A missing key gives null.
            this.expiryDate = licenseObj.has("expiryDate") ? new Date(licenseObj.getLong("expiryDate") * 1000L) : null;
            // "A, B" becomes ["A", "B"] after trimming. An empty or missing field leaves
            // countryFilter null rather than empty.
            String filters = licenseObj.optString("countryFilter");
            if (filters != null && !filters.isEmpty()) {
                this.countryFilter = new ArrayList();
                for (String filter : filters.split(",")) {
                    this.countryFilter.add(filter.trim());
                }
            }

            // A null licenseObj, or an info entry that is not an object, throws inside the try;
            // the exception is logged, and the fields keep whatever was assigned before it.
            this.rfidSupported = licenseObj.has("info") && licenseObj.optJSONObject("info").optBoolean("rfid");

        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public boolean isRfidSupported() {
        return rfidSupported;
    }
}
