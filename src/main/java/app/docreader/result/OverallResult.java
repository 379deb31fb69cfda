/*
 * Parses a check's overall verdict, its optical sub-statuses and its RFID sub-statuses from JSON.
 * Every status defaults to 2, both when a key is missing and when the whole object is null, so
 * callers always receive a filled object rather than null. OverallResult.fromJson reads the
 * top-level values and hands the two nested objects to OpticalStatus.fromJson and
 * RfidStatus.fromJson. Callers reach the nested results through getOpticalDetails and
 * getRfidDetails.
 */
package app.docreader.result;

import org.json.JSONObject;

public class OverallResult {

    private int overallStatus;

    private int optical;
    private OpticalStatus opticalDetails;

    private int rfid;
    private RfidStatus rfidDetails;

    private int portrait;
    private int stopList;


    /**
     * Being private, this constructor leaves fromJson as the only way to create an instance
     * outside the class.
     */
    private OverallResult() {
        overallStatus = 2;

        optical = 2;
        opticalDetails = new OpticalStatus();

        rfid = 2;
        rfidDetails = new RfidStatus();

        portrait = 2;
        stopList = 2;
    }

    /**
     * A null argument gives the all-2 defaults, which is how DocumentResult sets its initial
     * overallResult. optJSONObject returns null for a missing or non-object key, and the nested
     * parsers turn that null into defaults too.
     */
    public static OverallResult fromJson(JSONObject json) {
        if (json == null)
            return new OverallResult();

        OverallResult result = new OverallResult();

        // optInt with a fallback of 2 also returns 2 when the value is present but cannot be read
        // as a number.
        result.overallStatus = json.optInt("overallStatus", 2);

        result.optical = json.optInt("optical", 2);
        result.opticalDetails = OpticalStatus.fromJson(json.optJSONObject("detailsOptical"));

        result.rfid = json.optInt("rfid", 2);
        result.rfidDetails = RfidStatus.fromJson(json.optJSONObject("detailsRFID"));

        result.portrait = json.optInt("portrait", 2);
        result.stopList = json.optInt("stopList", 2);

        return result;
    }

    public OpticalStatus getOpticalDetails() {
        return opticalDetails;
    }

    public RfidStatus getRfidDetails() {
        return rfidDetails;
    }

    public static class OpticalStatus {

        private int overallStatus;
        private int mrz;
        private int text;
        private int docType;
        private int security;
        private int imageQA;
        private int expiry;
        private int vds;
        private int pagesCount;

        private OpticalStatus() {

            overallStatus = 2;
            mrz = 2;
            text = 2;
            docType = 2;
            security = 2;
            imageQA = 2;
            expiry = 2;
            vds = 2;
        }

        static OpticalStatus fromJson(JSONObject json) {
            if (json == null)
                return new OpticalStatus();

            OpticalStatus result = new OpticalStatus();

            result.overallStatus = json.optInt("overallStatus", 2);
            result.mrz = json.optInt("mrz", 2);
            result.text = json.optInt("text", 2);
            result.docType = json.optInt("docType", 2);
            result.security = json.optInt("security", 2);
            result.imageQA = json.optInt("imageQA", 2);
            result.expiry = json.optInt("expiry", 2);
            result.vds = json.optInt("vds", 2);
            // The constructor never sets pagesCount, and it is read here without a fallback, so it
            // is 0 both by default and when the key is missing.
            result.pagesCount = json.optInt("pagesCount");

            return result;
        }

        public int getPagesCount() {
            return pagesCount;
        }
    }

    public static class RfidStatus {

        private int paStatus;
        private int caStatus;
        private int aaStatus;
        private int taStatus;
        private int bacStatus;
        private int paceStatus;
        private int overallStatus;

        private RfidStatus() {
            paStatus = 2;
            caStatus = 2;
            aaStatus = 2;
            taStatus = 2;
            bacStatus = 2;
            paceStatus = 2;
            overallStatus = 2;
        }

        static RfidStatus fromJson(JSONObject json) {
            if (json == null)
                return new RfidStatus();

            RfidStatus result = new RfidStatus();

            // RFID keys are upper-case, unlike the camel-case keys elsewhere, and must be spelled
            // exactly as shown.
            result.paStatus = json.optInt("PA", 2);
            result.caStatus = json.optInt("CA", 2);
            result.aaStatus = json.optInt("AA", 2);
            result.taStatus = json.optInt("TA", 2);
            result.bacStatus = json.optInt("BAC", 2);
            result.paceStatus = json.optInt("PACE", 2);
            result.overallStatus = json.optInt("overallStatus", 2);

            return result;
        }

        public int getAaStatus() {
            return aaStatus;
        }

        public int getBacStatus() {
            return bacStatus;
        }

        public int getCaStatus() {
            return caStatus;
        }

        public int getPaStatus() {
            return paStatus;
        }

        public int getPaceStatus() {
            return paceStatus;
        }

        public int getTaStatus() {
            return taStatus;
        }
    }

}
