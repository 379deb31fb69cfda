/*
 * Describes a passport chip read and sends it to the back-end's NFC.svc service. PassportScan
 * holds the read fields as strings, can be built from a full argument list or from one without the
 * reader-app details, and can pass between Android components as a Parcelable. NfcClient wraps a
 * scan, a no-NFC flag and a telemetry session in an NfcScanRequest, and RestClient's lazily built
 * Retrofit proxy posts it as JSON to the target id, with the app version as a query parameter. The
 * result reaches the RestErrorHandler passed in, on the activity's main thread.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.telemetry.TelemetrySession;

import com.solvenix.wrcore.util.AppHelper;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public interface NfcService {
    /**
     * The relative path "{id}" is resolved against the base URL RestClient builds, "<service
     * URL>NFC.svc/", so a guid "abc" posts to "<service URL>NFC.svc/abc?version=<app version>".
     * The response is read as a plain Object, so callers get no typed fields from it.
     */
    @retrofit2.http.POST("{id}")
    retrofit2.Call<Object> submitNfcScan(
            @retrofit2.http.Path("id") String guid,
            @retrofit2.http.Body NfcScanRequest request,
            @retrofit2.http.Query("version") String version
    );

    /**
     * All scan data is held as strings except the reader-app timestamp. Gson serializes the fields
     * by name when the scan is posted, so renaming a field changes the JSON key the back-end
     * receives, and the same fields are flattened into a Parcel by writeToParcel.
     */
    class PassportScan implements Parcelable {
        public String surname;
        public String givenNames;
        public String gender;
        public String nationality;
        public String dateOfBirth;
        public String personalNumber;
        public String documentNumber;
        public String documentCode;
        public String issuingState;
        public String dateOfExpiry;
        public String ldsVersion;
        public String features;
        public String chipTypes;
        public String imageWidth;
        public String imageHeight;
        /**
         * The data-group and SOD fields hold whatever strings the caller passes; nothing in this
         * class checks, decodes or converts them.
         */
        public String EF_DG1;
        public String EF_DG2;
        public String EF_DG2_IMAGE;
        public String EF_DG3;
        public String EF_DG4;
        public String EF_DG5;
        public String EF_DG6;
        public String EF_DG7;
        public String EF_DG8;
        public String EF_DG9;
        public String EF_DG10;
        public String EF_DG11;
        public String EF_DG12;
        public String EF_DG13;
        public String EF_DG14;
        public String EF_DG15;
        public String EF_DG16;
        public String EF_SOD;
        public String sessionId;
        public String nfcReader;

        /**
         * Reader-app metadata; the shorter argument constructor fills these with empty strings and
         * a zero timestamp.
         */
        public String nfcAppVersion;
        public String nfcAppPackageName;
        public long nfcAppTimestamp;
        public String nfcVersion;
        public String nfcCoreVersion;

        /**
         * Leaves every String field null and nfcAppTimestamp at 0, unlike the shorter argument
         * constructor, which sets the reader-app fields to empty strings.
         */
        public PassportScan() {}

        public PassportScan(
                String surname,
                String givenNames,
                String gender,
                String nationality,
                String dateOfBirth,
                String personalNumber,
                String documentNumber,
                String documentCode,
                String issuingState,
                String dateOfExpiry,
                String ldsVersion,
                Set<String> features,
                List<String> chipTypes,
                String imageWidth,
                String imageHeight,
                String EF_DG1,
                String EF_DG2,
                String EF_DG2_IMAGE,
                String EF_DG3,
                String EF_DG4,
                String EF_DG5,
                String EF_DG6,
                String EF_DG7,
                String EF_DG8,
                String EF_DG9,
                String EF_DG10,
                String EF_DG11,
                String EF_DG12,
                String EF_DG13,
                String EF_DG14,
                String EF_DG15,
                String EF_DG16,
                String EF_SOD,
                String sessionId,
                String nfcReader)
        {
            // Delegates to the full constructor with "" for nfcAppVersion, nfcAppPackageName,
            // nfcVersion and nfcCoreVersion and 0 for nfcAppTimestamp, so these fields are empty
            // rather than null and are still written to a parcel as empty strings.
            this(
                surname, givenNames, gender, nationality, dateOfBirth, personalNumber,
                documentNumber, documentCode, issuingState, dateOfExpiry, ldsVersion,
                features, chipTypes, imageWidth, imageHeight, EF_DG1, EF_DG2, EF_DG2_IMAGE,
                EF_DG3, EF_DG4, EF_DG5, EF_DG6, EF_DG7, EF_DG8, EF_DG9, EF_DG10, EF_DG11,
                EF_DG12, EF_DG13, EF_DG14, EF_DG15, EF_DG16, EF_SOD, sessionId, nfcReader,
                "", "", 0, "", ""
            );
        }

        public PassportScan(
                String surname,
                String givenNames,
                String gender,
                String nationality,
                String dateOfBirth,
                String personalNumber,
                String documentNumber,
                String documentCode,
                String issuingState,
                String dateOfExpiry,
                String ldsVersion,
                Set<String> features,
                List<String> chipTypes,
                String imageWidth,
                String imageHeight,
                String EF_DG1,
                String EF_DG2,
                String EF_DG2_IMAGE,
                String EF_DG3,
                String EF_DG4,
                String EF_DG5,
                String EF_DG6,
                String EF_DG7,
                String EF_DG8,
                String EF_DG9,
                String EF_DG10,
                String EF_DG11,
                String EF_DG12,
                String EF_DG13,
                String EF_DG14,
                String EF_DG15,
                String EF_DG16,
                String EF_SOD,
                String sessionId,
                String nfcReader,
                String nfcAppVersion,
                String nfcAppPackageName,
                long nfcAppTimestamp,
                String nfcVersion,
                String nfcCoreVersion
        )
        {
            this.surname = surname;
            this.givenNames = givenNames;
            this.gender = gender;
            this.nationality = nationality;
            this.dateOfBirth = dateOfBirth;
            this.personalNumber = personalNumber;
            this.documentNumber = documentNumber;
            this.documentCode = documentCode;
            this.issuingState = issuingState;
            this.dateOfExpiry = dateOfExpiry;
            this.ldsVersion = ldsVersion;
            // The collections are stored as JSON array text, which keeps the class all strings for
            // Gson and the Parcel; for example a chipTypes list of "A" and "B" becomes the string
            // ["A","B"], and a Set gives its elements in that set's iteration order.
            this.features = new JSONArray(features).toString();
            this.chipTypes = new JSONArray(chipTypes).toString();
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.EF_DG1 = EF_DG1;
            this.EF_DG2 = EF_DG2;
            this.EF_DG2_IMAGE = EF_DG2_IMAGE;
            this.EF_DG3 = EF_DG3;
            this.EF_DG4 = EF_DG4;
            this.EF_DG5 = EF_DG5;
            this.EF_DG6 = EF_DG6;
            this.EF_DG7 = EF_DG7;
            this.EF_DG8 = EF_DG8;
            this.EF_DG9 = EF_DG9;
            this.EF_DG10 = EF_DG10;
            this.EF_DG11 = EF_DG11;
            this.EF_DG12 = EF_DG12;
            this.EF_DG13 = EF_DG13;
            this.EF_DG14 = EF_DG14;
            this.EF_DG15 = EF_DG15;
            this.EF_DG16 = EF_DG16;
            this.EF_SOD = EF_SOD;
            this.sessionId = sessionId;
            this.nfcReader = nfcReader;

            this.nfcAppVersion = nfcAppVersion;
            this.nfcAppPackageName = nfcAppPackageName;
            this.nfcAppTimestamp = nfcAppTimestamp;
            this.nfcVersion = nfcVersion;
            this.nfcCoreVersion = nfcCoreVersion;
        }

        // Parcelling part
        public PassportScan(Parcel in){
            // Reads in exactly the order writeToParcel writes: nfcReader before sessionId, the
            // reverse of the constructor's parameter order, and the timestamp as a long between
            // nfcAppPackageName and nfcVersion. Adding, removing or reordering a field on one side
            // without the other shifts every later value into the wrong field.
            this.surname = in.readString();
            this.givenNames = in.readString();
            this.gender = in.readString();
            this.nationality = in.readString();
            this.dateOfBirth = in.readString();
            this.personalNumber = in.readString();
            this.documentNumber = in.readString();
            this.documentCode = in.readString();
            this.issuingState = in.readString();
            this.dateOfExpiry = in.readString();
            this.ldsVersion = in.readString();
            this.features = in.readString();
            this.chipTypes = in.readString();
            this.imageWidth = in.readString();
            this.imageHeight = in.readString();
            this.EF_DG1 = in.readString();
            this.EF_DG2 = in.readString();
            this.EF_DG2_IMAGE = in.readString();
            this.EF_DG3 = in.readString();
            this.EF_DG4 = in.readString();
            this.EF_DG5 = in.readString();
            this.EF_DG6 = in.readString();
            this.EF_DG7 = in.readString();
            this.EF_DG8 = in.readString();
            this.EF_DG9 = in.readString();
            this.EF_DG10 = in.readString();
            this.EF_DG11 = in.readString();
            this.EF_DG12 = in.readString();
            this.EF_DG13 = in.readString();
            this.EF_DG14 = in.readString();
            this.EF_DG15 = in.readString();
            this.EF_DG16 = in.readString();
            this.EF_SOD = in.readString();
            this.nfcReader = in.readString();
            this.sessionId = in.readString();
            this.nfcAppVersion = in.readString();
            this.nfcAppPackageName = in.readString();
            this.nfcAppTimestamp = in.readLong();
            this.nfcVersion = in.readString();
            this.nfcCoreVersion = in.readString();

        }

        @Override
        public int describeContents() {
            // No file descriptors are written into the parcel, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order is the parcel format and must stay in step with the Parcel
            // constructor. writeString and readString carry null through as null, so a field left
            // unset by the no-argument constructor comes back null.
            dest.writeString(this.surname) ;
            dest.writeString(this.givenNames) ;
            dest.writeString(this.gender) ;
            dest.writeString(this.nationality) ;
            dest.writeString(this.dateOfBirth) ;
            dest.writeString(this.personalNumber) ;
            dest.writeString(this.documentNumber) ;
            dest.writeString(this.documentCode) ;
            dest.writeString(this.issuingState) ;
            dest.writeString(this.dateOfExpiry) ;
            dest.writeString(this.ldsVersion) ;
            dest.writeString(this.features) ;
            dest.writeString(this.chipTypes) ;
            dest.writeString(this.imageWidth) ;
            dest.writeString(this.imageHeight) ;
            dest.writeString(this.EF_DG1);
            dest.writeString(this.EF_DG2);
            dest.writeString(this.EF_DG2_IMAGE);
            dest.writeString(this.EF_DG3);
            dest.writeString(this.EF_DG4);
            dest.writeString(this.EF_DG5);
            dest.writeString(this.EF_DG6);
            dest.writeString(this.EF_DG7);
            dest.writeString(this.EF_DG8);
            dest.writeString(this.EF_DG9);
            dest.writeString(this.EF_DG10);
            dest.writeString(this.EF_DG11);
            dest.writeString(this.EF_DG12);
            dest.writeString(this.EF_DG13);
            dest.writeString(this.EF_DG14);
            dest.writeString(this.EF_DG15);
            dest.writeString(this.EF_DG16);
            dest.writeString(this.EF_SOD);
            dest.writeString(this.nfcReader);
            dest.writeString(this.sessionId);
            dest.writeString(this.nfcAppVersion);
            dest.writeString(this.nfcAppPackageName);
            dest.writeLong(this.nfcAppTimestamp);
            dest.writeString(this.nfcVersion);
            dest.writeString(this.nfcCoreVersion);
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild a PassportScan from a
         * Parcel, for example when the scan passes through a Bundle; it has to stay public, static
         * and named CREATOR.
         */
        public static final Creator<PassportScan> CREATOR
                = new Creator<PassportScan>() {
            @Override
            public PassportScan createFromParcel(Parcel source) {
                // Delegates to the Parcel constructor, which consumes the values in write order.
                return new PassportScan(source);
            }

            @Override
            public PassportScan[] newArray(int size) {
                // Returns an array of nulls of the requested size; the framework fills the slots
                // itself.
                return new PassportScan[size];
            }
        };
    }

    /**
     * Gson turns this into the POST body with the keys nfcScan, noNFC and telemetry taken from the
     * field names; with Gson's default settings a null scan or telemetry is left out of the JSON
     * rather than sent as null.
     */
    class NfcScanRequest {
        PassportScan nfcScan;
        boolean noNFC;
        TelemetrySession telemetry;
    }

    /**
     * Bound to NfcService; RestClient supplies the base URL, headers, cookies and callback
     * dispatch, and this subclass adds only the endpoint and the request building.
     */
    class NfcClient extends RestClient
    {
        private static final String TAG = "NFC";

        /**
         * Class constructor.
         * @param activity The activity currently in use by the app.
         * @param storage The token storage provider.
         */
        public NfcClient(Activity activity, TokenStore storage)
        {
            // Passing NfcService.class lets RestClient create the Retrofit proxy for this
            // interface the first time GetClient is called.
            super(activity, storage, NfcService.class);
        }

        /**
         * Gets the endpoint to the NFC service.
         * @return The endpoint path.
         */
        @Override
        protected String GetEndpoint()
        {
            // RestClient combines this into the base URL "<service URL>NFC.svc/"; the trailing
            // slash it adds is what makes the relative "{id}" path land after NFC.svc.
            return "NFC.svc";
        }

        /**
         * Submits NFC data to be asynchronously processed by the back-end.
         * @param guid The target id.
         * @param nfcScan The contents of the NFC scan.
         * @param noNFC No NFC flag.
         * @param telemetry The telemetry session object.
         */
        public void SubmitAsync(String guid, PassportScan nfcScan, boolean noNFC, TelemetrySession telemetry, RestErrorHandler callback)
        {
            // A fresh request object is built for each call; nfcScan and telemetry are stored as
            // references, not copies.
            NfcScanRequest request = new NfcScanRequest();
            request.nfcScan = nfcScan;
            request.noNFC = noNFC;
            request.telemetry = telemetry;
            // GetClient builds and caches the proxy on first use, so the token state at that
            // moment decides whether cookies go out on this and later calls. Enqueue returns at
            // once, and the outcome reaches callback through RestClient's status-code mapping.
            Enqueue(((NfcService)GetClient()).submitNfcScan(guid, request, AppHelper.getAppVersion()), callback);
        }
    }
}
