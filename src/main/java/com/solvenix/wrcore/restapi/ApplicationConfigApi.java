/*
 * Declares the Retrofit call that fetches the application's settings, the types that carry the
 * response, and the client that sends the request. ApplicationConfigClient fills a ConfigRequest
 * with the caller's context and correlation id, reads the app version, and hands the resulting
 * call to its RestClient base together with the caller's error handler. The response body is an
 * ApplicationSettings whose nested sections are each Parcelable, so the whole tree can be written
 * to and rebuilt from an Android Parcel. Each Parcelable here writes and reads its fields in one
 * fixed sequence, and that sequence is the whole format. Boxed fields go through writeSerializable
 * so that null values survive the round trip.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.Logger2;

/**
 * Retrofit builds the implementation of this interface at runtime. The payload classes and the
 * client are nested here, which makes them implicitly public and static.
 */
public interface ApplicationConfigApi {
    /**
     * Request body for fetchApplicationConfig. Its two fields have no modifier, so only code in
     * this package can set them, which GetApplicationConfigAsync does.
     */
    class ConfigRequest{ String clientContext;String correlationId;}

    /**
     * The path "." resolves against the Retrofit base URL and adds no further segment. The version
     * argument becomes the ?version= query parameter, and the request is sent as the body.
     */
    @retrofit2.http.POST(".")
    retrofit2.Call<ApplicationSettings> fetchApplicationConfig(@retrofit2.http.Query("version") String version, @retrofit2.http.Body ConfigRequest request);

    /**
     * Response body. Every field is a boxed type or an object reference, so a setting that is
     * never assigned stays null rather than becoming 0 or false. Readers must null-check a value
     * before they unbox it.
     */
    class ApplicationSettings implements Parcelable {
        /**
         * Keeps a no-argument way to create the object. Declaring the Parcel constructor removes
         * Java's implicit default constructor.
         */
        public ApplicationSettings(){}

        public String ProductName;
        public String UseAppGuideUrl;
        public String ContactUsDetailsUrl;
        public String GoBackAfterCompleteIdentityUrl;
        /**
         * The numeric settings are Integer, not int, so unboxing one that is null throws a
         * NullPointerException.
         */
        public Integer SessionTimeout;
        public Integer SessionTimeoutPIN;
        public Integer SessionTimeoutWarning;
        public Boolean ShareScreenMode;
        public Integer QRCodeScanTimeOut;
        public Integer QRCodeScanMaxAttempts;
        public Integer NameCorrection;
        public Integer LivenessProvider;
        public Integer NFCReaderTool;
        public String AppEnvironment;
        public Boolean DisplayWelcomePage;
        public Boolean DisplaySummaryCancel;
        public Boolean DisplayGuidanceScreens;
        public String NameRegex;
        public Boolean DisplayHandBackPage;
        public Boolean DisplayTermsOfService;
        public Boolean DisplayMenu;
        public Boolean AllowChangeOfLanguage;
        public Boolean AccessibilityMenuOption;
        public Boolean CreateSTO;
        public String PhotoValidationType;
        public String UITheme;
        /**
         * Nested sections may be null. writeParcelable and readParcelable carry a null through, so
         * a missing section stays missing after unparceling.
         */
        public MrzConfig MRZ;
        public NfcConfig NFC;
        public IddConfig IDD;
        public SelfieConfig Selfie;
        public FingerprintConfig Fingerprint;
        public LivenessConfig Liveness;

        /**
         * Unlike the other sections, TermsOfServiceInfo parcels its Version as a primitive int.
         */
        public TermsOfServiceInfo TermsOfService;

        /**
         * Reads in exactly the order writeToParcel writes: 26 scalar values through
         * readSerializable, then 7 nested objects through readParcelable. Adding, removing or
         * reordering a field on only one side shifts every later read. The casts then throw
         * ClassCastException, or values land in the wrong fields.
         */
        public ApplicationSettings(Parcel in) {
            // readSerializable returns null where null was written, and casting null succeeds. A
            // non-null value is cast to the type that writeToParcel stored at the same position.
            ProductName = (String)in.readSerializable();
            UseAppGuideUrl = (String)in.readSerializable();
            ContactUsDetailsUrl = (String)in.readSerializable();
            GoBackAfterCompleteIdentityUrl = (String)in.readSerializable();
            SessionTimeout = (Integer)in.readSerializable();
            SessionTimeoutPIN = (Integer)in.readSerializable();
            SessionTimeoutWarning = (Integer)in.readSerializable();
            ShareScreenMode = (Boolean)in.readSerializable();
            QRCodeScanTimeOut = (Integer)in.readSerializable();
            QRCodeScanMaxAttempts = (Integer)in.readSerializable();
            NameCorrection = (Integer)in.readSerializable();
            LivenessProvider = (Integer)in.readSerializable();
            NFCReaderTool = (Integer)in.readSerializable();
            AppEnvironment = (String)in.readSerializable();
            DisplayWelcomePage = (Boolean)in.readSerializable();
            DisplaySummaryCancel = (Boolean)in.readSerializable();
            DisplayGuidanceScreens = (Boolean)in.readSerializable();
            NameRegex = (String)in.readSerializable();
            DisplayHandBackPage = (Boolean)in.readSerializable();
            DisplayTermsOfService = (Boolean)in.readSerializable();
            DisplayMenu = (Boolean)in.readSerializable();
            AllowChangeOfLanguage = (Boolean)in.readSerializable();
            AccessibilityMenuOption = (Boolean)in.readSerializable();
            CreateSTO = (Boolean)in.readSerializable();
            PhotoValidationType = (String)in.readSerializable();
            UITheme = (String)in.readSerializable();
            // Objects
            MRZ = in.readParcelable(MrzConfig.class.getClassLoader());
            // These calls, like the MRZ read before them, read the class name stored by
            // writeParcelable and use that class's CREATOR to rebuild the object, or return null
            // if null was written. Passing each nested class's loader lets the name be resolved.
            NFC = in.readParcelable(NfcConfig.class.getClassLoader());
            IDD = in.readParcelable(IddConfig.class.getClassLoader());
            Selfie = in.readParcelable(SelfieConfig.class.getClassLoader());
            Fingerprint = in.readParcelable(FingerprintConfig.class.getClassLoader());
            Liveness = in.readParcelable(LivenessConfig.class.getClassLoader());
            TermsOfService = in.readParcelable(TermsOfServiceInfo.class.getClassLoader());
        }

        /**
         * Parcelable requires this static field under this exact name; readParcelable finds it by
         * that name. createFromParcel delegates to the Parcel constructor.
         */
        public static final Creator<ApplicationSettings> CREATOR = new Creator<ApplicationSettings>() {
            @Override
            public ApplicationSettings createFromParcel(Parcel in) {return new ApplicationSettings(in);}

            @Override
            public ApplicationSettings[] newArray(int size) { return new ApplicationSettings[size];}
        };

        @Override
        public int describeContents() { return 0;}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(ProductName);
            dest.writeSerializable(UseAppGuideUrl);
            dest.writeSerializable(ContactUsDetailsUrl);
            dest.writeSerializable(GoBackAfterCompleteIdentityUrl);
            dest.writeSerializable(SessionTimeout);
            dest.writeSerializable(SessionTimeoutPIN);
            dest.writeSerializable(SessionTimeoutWarning);
            dest.writeSerializable(ShareScreenMode);
            dest.writeSerializable(QRCodeScanTimeOut);
            dest.writeSerializable(QRCodeScanMaxAttempts);
            dest.writeSerializable(NameCorrection);
            dest.writeSerializable(LivenessProvider);
            dest.writeSerializable(NFCReaderTool);
            dest.writeSerializable(AppEnvironment);
            dest.writeSerializable(DisplayWelcomePage);
            dest.writeSerializable(DisplaySummaryCancel);
            dest.writeSerializable(DisplayGuidanceScreens);
            dest.writeSerializable(NameRegex);
            dest.writeSerializable(DisplayHandBackPage);
            dest.writeSerializable(DisplayTermsOfService);
            dest.writeSerializable(DisplayMenu);
            dest.writeSerializable(AllowChangeOfLanguage);
            dest.writeSerializable(AccessibilityMenuOption);
            dest.writeSerializable(CreateSTO);
            dest.writeSerializable(PhotoValidationType);
            dest.writeSerializable(UITheme);
            // Objects
            dest.writeParcelable(MRZ, flags);
            // Like the MRZ write before it, writeParcelable stores the runtime class name and then
            // calls that object's writeToParcel with the same flags. A null field is stored as a
            // marker that readParcelable turns back into null.
            dest.writeParcelable(NFC, flags);
            dest.writeParcelable(IDD, flags);
            dest.writeParcelable(Selfie, flags);
            dest.writeParcelable(Fingerprint, flags);
            dest.writeParcelable(Liveness, flags);
            dest.writeParcelable(TermsOfService, flags);
        }
    }

    /**
     * Terms text plus its Version number. Version is parceled with writeInt/readInt, so it always
     * has a value (0 if never set). TermsOfServiceContent goes through writeString, which may be
     * null.
     */
    public class TermsOfServiceInfo implements Parcelable {
        public TermsOfServiceInfo(Parcel in){
            Version = in.readInt();
            TermsOfServiceContent = in.readString();
        }

        public int Version;
        public String TermsOfServiceContent;
        public static final Creator<TermsOfServiceInfo> CREATOR = new Creator<TermsOfServiceInfo>() {
            @Override
            public TermsOfServiceInfo createFromParcel(Parcel in) {
                return new TermsOfServiceInfo(in);
            }

            @Override
            public TermsOfServiceInfo[] newArray(int size) {
                return new TermsOfServiceInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the int and then the string, the same order the Parcel constructor reads
            // them.
            dest.writeInt(Version);
            dest.writeString(TermsOfServiceContent);
        }
    }

    /**
     * Six nullable values parceled with writeSerializable and readSerializable in the same
     * sequence. Here the fields are declared after the methods, which has no effect on the parcel
     * layout.
     */
    class MrzConfig implements Parcelable {
        public MrzConfig() {}
        /**
         * The casts assume the types written at each position: Integer, Integer, Integer, Boolean,
         * Integer, Boolean.
         */
        public MrzConfig(Parcel in) {
            MrzRetries = (Integer)in.readSerializable();
            MrzTimeOut = (Integer)in.readSerializable();
            BioPageImageQuality = (Integer)in.readSerializable();
            AllowInvalidDocuments = (Boolean)in.readSerializable();
            MrzLockoutInHours = (Integer)in.readSerializable();
            VerifyEligibilityCallback = (Boolean)in.readSerializable();
        }

        public static final Creator<MrzConfig> CREATOR = new Creator<MrzConfig>() {
            @Override
            public MrzConfig createFromParcel(Parcel in) {
                return new MrzConfig(in);
            }

            @Override
            public MrzConfig[] newArray(int size) {
                return new MrzConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(MrzRetries);
            dest.writeSerializable(MrzTimeOut);
            dest.writeSerializable(BioPageImageQuality);
            dest.writeSerializable(AllowInvalidDocuments);
            dest.writeSerializable(MrzLockoutInHours);
            dest.writeSerializable(VerifyEligibilityCallback);
            }

        public Integer MrzRetries;
        public Integer MrzTimeOut;
        public Integer BioPageImageQuality;
        public Boolean AllowInvalidDocuments;
        public Integer MrzLockoutInHours;
        public Boolean VerifyEligibilityCallback;
    }

    /**
     * Seven nullable values in a fixed parcel order: two Integers, a Boolean, two Strings, a
     * Boolean, then an Integer.
     */
    class NfcConfig implements Parcelable {
        public NfcConfig() {}
        public NfcConfig(Parcel in) {
            NfcTimeOut = (Integer)in.readSerializable();
            NfcRetries = (Integer)in.readSerializable();
            NfcOptional = (Boolean)in.readSerializable();
            NfcServerUrl = (String)in.readSerializable();
            NfcAccessKey = (String)in.readSerializable();
            EnableEACCA = (Boolean)in.readSerializable();
            NFCChipReadTimeout = (Integer)in.readSerializable();
        }

        public static final Creator<NfcConfig> CREATOR = new Creator<NfcConfig>() {
            @Override
            public NfcConfig createFromParcel(Parcel in) {
                return new NfcConfig(in);
            }

            @Override
            public NfcConfig[] newArray(int size) {
                return new NfcConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(NfcTimeOut);
            dest.writeSerializable(NfcRetries);
            dest.writeSerializable(NfcOptional);
            dest.writeSerializable(NfcServerUrl);
            dest.writeSerializable(NfcAccessKey);
            dest.writeSerializable(EnableEACCA);
            dest.writeSerializable(NFCChipReadTimeout);
        }

        public Integer NfcTimeOut;
        public Integer NfcRetries;
        public Boolean NfcOptional;
        public String NfcServerUrl;
        public String NfcAccessKey;
        public Boolean EnableEACCA;
        public Integer NFCChipReadTimeout;
    }

    /**
     * Five nullable values: two Integers, two Booleans, then an Integer. They are written and read
     * in this same sequence.
     */
    class IddConfig implements Parcelable {
        public IddConfig() {}
        public IddConfig(Parcel in) {
            IddTimeOut = (Integer)in.readSerializable();
            IddRetries = (Integer)in.readSerializable();
            IddDisplayInfo = (Boolean)in.readSerializable();
            IddScanSkip = (Boolean)in.readSerializable();
            IddBioPageImageQuality = (Integer)in.readSerializable();
        }

        public static final Creator<IddConfig> CREATOR = new Creator<IddConfig>() {
            @Override
            public IddConfig createFromParcel(Parcel in) {
                return new IddConfig(in);
            }

            @Override
            public IddConfig[] newArray(int size) {
                return new IddConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(IddTimeOut);
            dest.writeSerializable(IddRetries);
            dest.writeSerializable(IddDisplayInfo);
            dest.writeSerializable(IddScanSkip);
            dest.writeSerializable(IddBioPageImageQuality);
        }

        public Integer IddTimeOut;
        public Integer IddRetries;
        public Boolean IddDisplayInfo;
        public Boolean IddScanSkip;
        public Integer IddBioPageImageQuality;
    }

    /**
     * The fields are declared with SelfieOverride first, but both the constructor and
     * writeToParcel use the order SelfieRetries then SelfieOverride. Any new field must follow the
     * parcel order, not the declaration order.
     */
    class SelfieConfig implements Parcelable {
        public SelfieConfig() {}
        public SelfieConfig(Parcel in) {
            SelfieRetries = (Integer)in.readSerializable();
            SelfieOverride = (Boolean)in.readSerializable();
            MinWidth = (Integer)in.readSerializable();
            MinHeight = (Integer)in.readSerializable();
        }

        public static final Creator<SelfieConfig> CREATOR = new Creator<SelfieConfig>() {
            @Override
            public SelfieConfig createFromParcel(Parcel in) {
                return new SelfieConfig(in);
            }

            @Override
            public SelfieConfig[] newArray(int size) {
                return new SelfieConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(SelfieRetries);
            dest.writeSerializable(SelfieOverride);
            dest.writeSerializable(MinWidth);
            dest.writeSerializable(MinHeight);
        }

        public Boolean SelfieOverride;
        public Integer SelfieRetries;
    public Integer MinWidth;
        public Integer MinHeight;
    }

    /**
     * The parcel order starts with the Boolean FingerprintOptional, followed by four Integers.
     * Reading a Boolean where an Integer was written would throw ClassCastException at the cast.
     */
    class FingerprintConfig implements Parcelable {
        public FingerprintConfig() {}
        public FingerprintConfig(Parcel in) {
            FingerprintOptional = (Boolean)in.readSerializable();
            FingerprintTimeout = (Integer)in.readSerializable();
            FingerprintNFIQScore = (Integer)in.readSerializable();
            FingerprintRetries = (Integer)in.readSerializable();
            FingerprintBasedOnAge = (Integer)in.readSerializable();
        }

        public static final Creator<FingerprintConfig> CREATOR = new Creator<FingerprintConfig>() {
            @Override
            public FingerprintConfig createFromParcel(Parcel in) {
                return new FingerprintConfig(in);
            }

            @Override
            public FingerprintConfig[] newArray(int size) {
                return new FingerprintConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(FingerprintOptional);
            dest.writeSerializable(FingerprintTimeout);
            dest.writeSerializable(FingerprintNFIQScore);
            dest.writeSerializable(FingerprintRetries);
            dest.writeSerializable(FingerprintBasedOnAge);
        }

        public Boolean FingerprintOptional;
        public Integer FingerprintTimeout;
        public Integer FingerprintNFIQScore;
        public Integer FingerprintRetries;
        public Integer FingerprintBasedOnAge;
    }

    /**
     * Eleven nullable values: three Strings, then Integer, Boolean and three more Integers, then
     * three Strings. All go through readSerializable and writeSerializable in the same order.
     */
    class LivenessConfig implements Parcelable {
        public LivenessConfig() {}
        public LivenessConfig(Parcel in) {
            BaseUrl = (String) in.readSerializable();
            BaseUrlV2 = (String)in.readSerializable();
            JalleLorAssuranceType = (String)in.readSerializable();
            LivenessRetries = (Integer)in.readSerializable();
            LivenessOptional = (Boolean)in.readSerializable();
            LivenessTimeOut = (Integer)in.readSerializable();
            LivenessMaxAttempts = (Integer)in.readSerializable();
            LivenessMinimumAge = (Integer)in.readSerializable();
            AwareWorkflow = (String)in.readSerializable();
            AwareUsername = (String)in.readSerializable();
            AwareServerURL = (String)in.readSerializable();
        }

        public static final Creator<LivenessConfig> CREATOR = new Creator<LivenessConfig>() {
            @Override
            public LivenessConfig createFromParcel(Parcel in) {
                return new LivenessConfig(in);
            }

            @Override
            public LivenessConfig[] newArray(int size) {
                return new LivenessConfig[size];
            }
        };

        @Override
        public int describeContents() {
            return hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(BaseUrl);
            dest.writeSerializable(BaseUrlV2);
            dest.writeSerializable(JalleLorAssuranceType);
            dest.writeSerializable(LivenessRetries);
            dest.writeSerializable(LivenessOptional);
            dest.writeSerializable(LivenessTimeOut);
            dest.writeSerializable(LivenessMaxAttempts);
            dest.writeSerializable(LivenessMinimumAge);
            dest.writeSerializable(AwareWorkflow);
            dest.writeSerializable(AwareUsername);
            dest.writeSerializable(AwareServerURL);
        }

        public String BaseUrl;
        public String BaseUrlV2;
        public String JalleLorAssuranceType;
        public Integer LivenessRetries;
        public Boolean LivenessOptional;
        public Integer LivenessTimeOut;
        public Integer LivenessMaxAttempts;
        public Integer LivenessMinimumAge;
        public String AwareWorkflow;
        public String AwareUsername;
        public String AwareServerURL;
    }

    /**
     * Passes the Activity, the token store and this interface's class to RestClient, and overrides
     * GetEndpoint with this service's name.
     */
    public class ApplicationConfigClient extends RestClient
    {
        public ApplicationConfigClient(Activity activity, TokenStore tokenStorage){ super(activity, tokenStorage, ApplicationConfigApi.class); }
        private static final String TAG = "ApplicationConfig";
        private Logger2 WRLog = Logger2.getInstance();

        /**
         * Returns a fixed service name for this client.
         */
        @Override
        protected String GetEndpoint() { return "ApplicationConfig.svc"; }
        /**
         * Returns void, so this method does not hand the ApplicationSettings back to its caller.
         * The prepared call and onError are passed together to the inherited Enqueue.
         */
        public void GetApplicationConfigAsync(String clientContext, String correlationId, RestErrorHandler onError)
        {
            final ConfigRequest request = new ConfigRequest();
            // The app version is read on every call and sent as a query parameter, not in the
            // body.
            String version = AppHelper.getAppVersion();

            request.clientContext = clientContext;
            request.correlationId = correlationId;

            // The object from GetClient is cast to this interface. In Retrofit, creating a Call
            // sends nothing; the request goes out only when the Call is enqueued or executed.
            final retrofit2.Call<ApplicationSettings> call = ((ApplicationConfigApi) GetClient()).fetchApplicationConfig(version, request);
            Enqueue(call, onError);
        }
    }
}
