/*
 * Declares the Retrofit calls for the MRZ service, the client that fills their request bodies, and
 * the reply types. Each MrzService method builds one request object, attaches the caller's
 * telemetry session, and queues the matching call through RestClient's Enqueue, with the app
 * version from AppHelper as the version query. Submit, Update and Verify post to fixed paths,
 * while Confirm and SubmitImage put the caller's clientContext in the path. Country and MrzData
 * are Parcelable so they can pass between Android components, each writing and reading its strings
 * in one fixed order.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;

import retrofit2.Call;

import app.telemetry.DeviceTelemetry;
import app.telemetry.TelemetrySession;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

import java.util.List;

public interface MrzApi {

    /**
     * The "." path posts to the base URL itself rather than to a sub-path, because Retrofit
     * resolves relative URLs against the base URL.
     */
    @POST(".")
    Call<MrzSubmitResponse> submitMrz(@Body SubmitMrzRequest mrzData, @Query("version") String appVersion);

    @POST("Update")
    Call<UpdateResponse> updateMrz(@Body UpdateMrzRequest mrzData, @Query("version") String appVersion);

    @POST("Verify")
    Call<MrzVerifyResponse> verifyMrz(@Body VerifyMrzRequest mrzData, @Query("version") String appVersion);

    /**
     * Only this call and submitImage are keyed by clientContext in the path.
     */
    @POST("Confirm/{id}")
    Call<IdResponse> confirmMrz(@Path("id") String path, @Body ConfirmMrzRequest mrzData, @Query("version") String appVersion);

    @POST("SubmitImage/{id}")
    Call<IdResponse> submitImage(@Path("id") String path, @Body SubmitImageRequest imageData, @Query("version") String appVersion);

    class MrzService extends RestClient {

        public MrzService(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, MrzApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "MRZ.svc";
        }

        /**
         * Only this call attaches device telemetry. withoutLiveness is stored as
         * ignoreBioPagePhotoValidation, and the terms-of-service version is sent as an int.
         */
        public void SubmitMRZAsync(int termsOfServiceVersion, String mrzData, String bioPage1ImageData, String photoImageData, boolean withoutLiveness, TelemetrySession telemetry, RestErrorHandler errorHandler) {
            SubmitMrzRequest request = new SubmitMrzRequest();
            request.termsOfServiceVersion = termsOfServiceVersion;
            request.mrzLine = mrzData;
            request.bioPage1Image = bioPage1ImageData;
            request.bioPagePhotoImage = photoImageData;
            request.ignoreBioPagePhotoValidation = withoutLiveness;
            request.telemetry = telemetry;
            request.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);

            Enqueue(((MrzApi) GetClient()).submitMrz(request, AppHelper.getAppVersion()), errorHandler);
        }

        /**
         * Arguments are mapped by position: firstname goes to givenNames, and the parameter named
         * second goes to dobCentury.
         */
        public void UpdateMrzAsync(String mrzData, String surname, String firstname, String second, TelemetrySession telemetry, RestErrorHandler errorHandler) {
            UpdateMrzRequest request = new UpdateMrzRequest();
            request.mrzLine = mrzData;
            request.telemetry = telemetry;
            request.surname = surname;
            request.givenNames = firstname;
            request.dobCentury = second;

            Enqueue(((MrzApi) GetClient()).updateMrz(request, AppHelper.getAppVersion()), errorHandler);
        }

        /**
         * Sends only the MRZ line and telemetry; the MrzVerifyResponse reply carries the parsed
         * document fields and the attempt counters.
         */
        public void VerifyMRZAsync(String mrzData, TelemetrySession telemetry, RestErrorHandler errorHandler) {
            VerifyMrzRequest request = new VerifyMrzRequest();
            request.mrzLine = mrzData;
            request.telemetry = telemetry;

            Enqueue(((MrzApi) GetClient()).verifyMrz(request, AppHelper.getAppVersion()), errorHandler);
        }

        /**
         * Each manual field is copied unchanged, with manualMRZGivenname feeding
         * manualMRZGivennames. Nothing is checked here, so null arguments go into the body as null
         * fields.
         */
        public void SubmitConfirmMRZ(String clientContext, String mrzLine, String manualMRZDocumentNumber, String manualMRZSurname, String manualMRZGivenname, String manualMRZCountryOfIssue, String manualMRZNationality, String manualMRZDateOfBirth, String manualMRZDateOfExpiry, TelemetrySession telemetry, RestErrorHandler errorHandler) {
            ConfirmMrzRequest request = new ConfirmMrzRequest();
            request.mrzLine = mrzLine;
            request.manualMRZDocumentNumber = manualMRZDocumentNumber;
            request.manualMRZSurname = manualMRZSurname;
            request.manualMRZGivennames = manualMRZGivenname;
            request.manualMRZCountryOfIssue = manualMRZCountryOfIssue;
            request.manualMRZNationality = manualMRZNationality;
            request.manualMRZDateOfBirth = manualMRZDateOfBirth;
            request.manualMRZDateOfExpiry = manualMRZDateOfExpiry;

            request.telemetry = telemetry;

            Enqueue(((MrzApi) GetClient()).confirmMrz(clientContext, request, AppHelper.getAppVersion()), errorHandler);
        }

        /**
         * Carries the second bio page and the photo image, with the same withoutLiveness mapping
         * as SubmitMRZAsync.
         */
        public void SubmitImageAsync(String clientContext, String bioPage2Image, String bioPagePhotoImage, boolean withoutLiveness, TelemetrySession telemetrySession, RestErrorHandler errorHandler) {
            SubmitImageRequest request = new SubmitImageRequest();
            request.bioPage2Image = bioPage2Image;
            request.bioPagePhotoImage = bioPagePhotoImage;
            request.ignoreBioPagePhotoValidation = withoutLiveness;
            request.telemetry = telemetrySession;

            Enqueue(((MrzApi) GetClient()).submitImage(clientContext, request, AppHelper.getAppVersion()), errorHandler);
        }
    }

    /**
     * Request bodies are package-private, so only the service above fills them.
     */
    class SubmitMrzRequest {
        String mrzLine;
        String bioPage1Image;
        String bioPagePhotoImage;
        boolean ignoreBioPagePhotoValidation;
        TelemetrySession telemetry;
        DeviceTelemetry deviceInfo;
        int termsOfServiceVersion;
    }

    class UpdateMrzRequest {
        String mrzLine;
        TelemetrySession telemetry;
        String surname;
        String givenNames;
        String dobCentury;
    }

    class VerifyMrzRequest {
        String mrzLine;
        TelemetrySession telemetry;
    }

    class ConfirmMrzRequest {
        String mrzLine;
        String manualMRZDocumentNumber;
        String manualMRZSurname;
        String manualMRZGivennames;
        String manualMRZCountryOfIssue;
        String manualMRZNationality;
        String manualMRZDateOfBirth;
        String manualMRZDateOfExpiry;
        TelemetrySession telemetry;
    }

    class SubmitImageRequest {
        String bioPage2Image;
        String bioPagePhotoImage;
        boolean ignoreBioPagePhotoValidation;
        TelemetrySession telemetry;
    }

    /**
     * The reply to submitMrz; Nationalities is a list of Country, and Config reuses the settings
     * type from ApplicationConfigApi.
     */
    class MrzSubmitResponse extends IdResponse {
        public String CalculatedCentury;
        public boolean CheckLivenessForThisAge;
        public String AccessControlSequence;
        public boolean IsUnderAge;
        public boolean IsNewUAN;
        public List<Country> Nationalities;
        public boolean IsNameTruncated;
        public ApplicationConfigApi.ApplicationSettings Config;
    }

    /**
     * A name and code pair that can be parcelled on its own.
     */
    class Country implements android.os.Parcelable {

        /**
         * The constructor is protected, so other code rebuilds a Country through CREATOR. The name
         * is read before the code, matching writeToParcel.
         */
        protected Country(Parcel in) {
            CountryName = in.readString();
            CountryCode = in.readString();
        }

        public static final Creator<Country> CREATOR = new Creator<Country>() {
            @Override
            public Country createFromParcel(Parcel in) {
                return new Country(in);
            }

            @Override
            public Country[] newArray(int size) {
                return new Country[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero means the parcel contains no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(CountryName);
            dest.writeString(CountryCode);
        }

        public String CountryName;
        public String CountryCode;

    }

    /**
     * The reply to updateMrz, holding three flags plus the inherited fields.
     */
    class UpdateResponse extends IdResponse {
        public boolean IsNewUAN;
        public boolean CheckLivenessForThisAge;
        public boolean MobileVerified;
    }

    /**
     * Declares its own Id instead of extending IdResponse as the other replies do. The attempt
     * counters come back alongside the parsed MrzData.
     */
    class MrzVerifyResponse {
        public String Id;
        public MrzData MrzData;
        public boolean ShowMaxAttemptsWarning;
        public boolean ShowLastAttemptWarning;
        public int MrzAttemptsRemaining;
    }

    class MrzData implements android.os.Parcelable {

        /**
         * Reads ten strings in exactly the order writeToParcel writes them; for example, the fifth
         * string is Surname. A field added on one side must go into the same slot on the other.
         * Null strings survive the round trip because Parcel's writeString and readString both
         * carry null.
         */
        protected MrzData(Parcel in) {
            MRZ = in.readString();
            IssuingState = in.readString();
            DocumentNumber = in.readString();
            DocumentType = in.readString();
            Surname = in.readString();
            GivenNames = in.readString();
            DateOfBirth = in.readString();
            Gender = in.readString();
            Nationality = in.readString();
            DateOfExpiry = in.readString();
        }

        public static final Creator<MrzData> CREATOR = new Creator<MrzData>() {
            @Override
            public MrzData createFromParcel(Parcel in) {
                return new MrzData(in);
            }

            @Override
            public MrzData[] newArray(int size) {
                return new MrzData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Keep this order identical to the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(MRZ);
            dest.writeString(IssuingState);
            dest.writeString(DocumentNumber);
            dest.writeString(DocumentType);
            dest.writeString(Surname);
            dest.writeString(GivenNames);
            dest.writeString(DateOfBirth);
            dest.writeString(Gender);
            dest.writeString(Nationality);
            dest.writeString(DateOfExpiry);
        }

        public String MRZ ;
        public String IssuingState;
        public String DocumentNumber;
        public String DocumentType;
        public String Surname;
        public String GivenNames;
        public String DateOfBirth;
        public String Gender;
        public String Nationality;
        public String DateOfExpiry;

    }


}
