/*
 * Fetches the per-session user journey context: configuration, ordered steps, cultures, accepted
 * document types, text and image resources and terms of service. UserJourneyClient builds a
 * UserJourneyRequest from the caller's culture, client context, correlation id and terms version,
 * plus device telemetry collected from the activity, and posts it with the given id as the path.
 * The returned UserJourneyContext and its item classes implement Parcelable so the context can be
 * passed between Android components. Every parcel constructor must read fields in the same order
 * its writeToParcel writes them.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;
import com.solvenix.wrcore.util.Logger2;

import app.telemetry.DeviceTelemetry;

import java.util.ArrayList;

public interface UserJourneyApi {

    /**
     * Package-private fields, filled only by GetUserJourneyContextAsync.
     */
    class UserJourneyRequest {
        String culture;
        String clientContextGUID;
        int termsOfServiceVersion;
        String correlationId;
        DeviceTelemetry deviceInfo;
    }

    /**
     * Server response holding the journey settings; BioPagePhotoMode is read as an on/off switch
     * by getCaptureBioPagePhoto, while VIZPortraitOptional and VIZPortraitAttempts are carried as
     * received.
     */
    class UserJourneyContext extends IdResponse implements Parcelable {
        public String ReturnUrl;
        public ArrayList<ConfigItem> Configs;
        public ArrayList<ContextStepItem> ContextCatalogSteps;
        public ArrayList<CultureItem> Cultures;
        public ArrayList<DocumentTypeItem> Documents;
        public ArrayList<ResourceItem> Resources;
        public ArrayList<ResourceImageItem> ResourceImages;
        public ArrayList<TermsOfServiceItem> TermsOfService;
        public int BioPagePhotoMode;
        public String PhotoValidation;
        public boolean VIZPortraitOptional;
        public int VIZPortraitAttempts;

        /**
         * Read order is ReturnUrl, Configs, ContextCatalogSteps, Resources, ResourceImages,
         * Cultures, Documents, TermsOfService, then PhotoValidation, BioPagePhotoMode, the
         * VIZPortraitOptional byte and VIZPortraitAttempts. This differs from field declaration
         * order but matches writeToParcel exactly, and any change must be made in both places.
         */
        UserJourneyContext(Parcel in) {
            ReturnUrl = in.readString();
            // readArrayList uses the given class loader to find each element's CREATOR, so each
            // list is read with its own item class's loader; a list written as null reads back as
            // null.
            Configs = in.readArrayList(ConfigItem.class.getClassLoader());
            ContextCatalogSteps = in.readArrayList(ContextStepItem.class.getClassLoader());
            Resources = in.readArrayList(ResourceItem.class.getClassLoader());
            ResourceImages = in.readArrayList(ResourceImageItem.class.getClassLoader());
            Cultures = in.readArrayList(CultureItem.class.getClassLoader());
            Documents = in.readArrayList(DocumentTypeItem.class.getClassLoader());
            TermsOfService = in.readArrayList(TermsOfServiceItem.class.getClassLoader());
            PhotoValidation = in.readString();
            BioPagePhotoMode = in.readInt();
            VIZPortraitOptional = in.readByte() != 0;
            VIZPortraitAttempts = in.readInt();
        }


        /**
         * Leaves every list and string null and every number zero, for building the object outside
         * Parcel restoration.
         */
        public UserJourneyContext() {
        }


        public static final Creator<UserJourneyContext> CREATOR = new Creator<UserJourneyContext>() {
            @Override
            public UserJourneyContext createFromParcel(Parcel in) {
                return new UserJourneyContext(in);
            }

            @Override
            public UserJourneyContext[] newArray(int size) {
                return new UserJourneyContext[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }


        /**
         * Any non-zero mode means capture: 0 gives false, while 1 or 2 give true.
         */
        public boolean getCaptureBioPagePhoto(){
            if(this.BioPagePhotoMode == 0)
                return false;
            else
                return true;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ReturnUrl);
            // writeList stores the size and then each element through writeValue, which for these
            // Parcelable items records the class name so readArrayList can rebuild them.
            dest.writeList(Configs);
            dest.writeList(ContextCatalogSteps);
            dest.writeList(Resources);
            dest.writeList(ResourceImages);
            dest.writeList(Cultures);
            dest.writeList(Documents);
            dest.writeList(TermsOfService);
            dest.writeString(PhotoValidation);
            dest.writeInt(BioPagePhotoMode);
            dest.writeByte((byte) (VIZPortraitOptional ? 1 : 0));
            dest.writeInt(VIZPortraitAttempts);
        }
    }

    /**
     * A typed setting: Value may be any type Parcel.writeValue supports, and ValueType is an int
     * carried alongside it.
     */
    class ConfigItem implements Parcelable{
        public String Key;
        public Object Value;
        public int ValueType;

        ConfigItem(Parcel in) {
            Key = in.readString();
            // readValue restores the type that writeValue recorded, so Value comes back as the
            // same kind of object, for example an Integer or a String.
            Value = in.readValue(null);
            ValueType = in.readInt();
        }

        public static final Creator<ConfigItem> CREATOR = new Creator<ConfigItem>() {
            @Override
            public ConfigItem createFromParcel(Parcel in) {
                return new ConfigItem(in);
            }

            @Override
            public ConfigItem[] newArray(int size) {
                return new ConfigItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Key);
            dest.writeValue(Value);
            dest.writeInt(ValueType);
        }
    }

    class CultureItem implements Parcelable {
        public String CultureCode;
        public String CultureDescription;

        CultureItem(Parcel in) {
            CultureCode = in.readString();
            CultureDescription = in.readString();
        }

        public static final Creator<CultureItem> CREATOR = new Creator<CultureItem>() {
            @Override
            public CultureItem createFromParcel(Parcel in) {
                return new CultureItem(in);
            }

            @Override
            public CultureItem[] newArray(int size) {
                return new CultureItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(CultureCode);
            dest.writeString(CultureDescription);
        }
    }

    /**
     * Document type offered in the journey; code, description and identifier term are read and
     * written in that order.
     */
    class DocumentTypeItem implements Parcelable {
        public String DocumentTypeCode;
        public String DocumentTypeDescription;
        public String DocumentTypeIdentifierTerm;

        DocumentTypeItem(Parcel in) {
            DocumentTypeCode = in.readString();
            DocumentTypeDescription = in.readString();
            DocumentTypeIdentifierTerm = in.readString();
        }

        public static final Creator<DocumentTypeItem> CREATOR = new Creator<DocumentTypeItem>() {
            @Override
            public DocumentTypeItem createFromParcel(Parcel in) {
                return new DocumentTypeItem(in);
            }

            @Override
            public DocumentTypeItem[] newArray(int size) {
                return new DocumentTypeItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(DocumentTypeCode);
            dest.writeString(DocumentTypeDescription);
            dest.writeString(DocumentTypeIdentifierTerm);
        }
    }

    /**
     * Text resource keyed by ResourceCode, with code and value parcelled in that order.
     */
    class ResourceItem implements Parcelable {
        public String ResourceCode;
        public String ResourceValue;

        ResourceItem(Parcel in) {
            ResourceCode = in.readString();
            ResourceValue = in.readString();
        }

        public static final Creator<ResourceItem> CREATOR = new Creator<ResourceItem>() {
            @Override
            public ResourceItem createFromParcel(Parcel in) {
                return new ResourceItem(in);
            }

            @Override
            public ResourceItem[] newArray(int size) {
                return new ResourceItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ResourceCode);
            dest.writeString(ResourceValue);
        }
    }

    /**
     * Image resource keyed by ResourceImageCode, with the image kept as a string and parcelled
     * after the code.
     */
    class ResourceImageItem implements Parcelable {
        public String ResourceImageCode;
        public String Image;

        ResourceImageItem(Parcel in) {
            ResourceImageCode = in.readString();
            Image = in.readString();
        }

        public static final Creator<ResourceImageItem> CREATOR = new Creator<ResourceImageItem>() {
            @Override
            public ResourceImageItem createFromParcel(Parcel in) {
                return new ResourceImageItem(in);
            }

            @Override
            public ResourceImageItem[] newArray(int size) {
                return new ResourceImageItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(ResourceImageCode);
            dest.writeString(Image);
        }
    }

    /**
     * Terms of service text for one culture; the public constructor lets code build an item
     * directly, outside Parcel restoration.
     */
    class TermsOfServiceItem implements Parcelable {
        public String CultureCode;
        public String TermsOfServiceContent;

        public TermsOfServiceItem(String culture, String content) {
            CultureCode = culture;
            TermsOfServiceContent = content;
        }

        TermsOfServiceItem(Parcel in) {
            CultureCode = in.readString();
            TermsOfServiceContent = in.readString();
        }

        public static final Creator<TermsOfServiceItem> CREATOR = new Creator<TermsOfServiceItem>() {
            @Override
            public TermsOfServiceItem createFromParcel(Parcel in) {
                return new TermsOfServiceItem(in);
            }

            @Override
            public TermsOfServiceItem[] newArray(int size) {
                return new TermsOfServiceItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(CultureCode);
            dest.writeString(TermsOfServiceContent);
        }
    }

    /**
     * Journey step that compares by ContextStepOrder, so sorting a list of these puts the steps in
     * ascending order.
     */
    class ContextStepItem implements Parcelable, Comparable {
        public int ContextCatalogId;
        public int ContextStepId;
        public int ContextStepOrder;
        public String StepName;
        public String StepDescription;

        /**
         * The cast makes the compiler pick the typed overload below rather than this method, so
         * the call does not recurse; an argument of another type throws ClassCastException.
         */
        public int compareTo(Object o) {
            return this.compareTo((ContextStepItem)o);
        }

        /**
         * Result is the difference of the two orders: order 2 against order 5 gives -3, so the
         * step with order 2 sorts first, and equal orders give 0.
         */
        public int compareTo(ContextStepItem o) {
            return this.ContextStepOrder - o.ContextStepOrder;
        }

        /**
         * Three ints then two strings, the same sequence writeToParcel uses.
         */
        ContextStepItem(Parcel in) {
            ContextCatalogId = in.readInt();
            ContextStepId = in.readInt();
            ContextStepOrder = in.readInt();
            StepName = in.readString();
            StepDescription = in.readString();
        }

        public static final Creator<ContextStepItem> CREATOR = new Creator<ContextStepItem>() {
            @Override
            public ContextStepItem createFromParcel(Parcel in) {
                return new ContextStepItem(in);
            }

            @Override
            public ContextStepItem[] newArray(int size) {
                return new ContextStepItem[size];
            }
        };

        @Override
        public int describeContents() {
            return this.hashCode();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ContextCatalogId);
            dest.writeInt(ContextStepId);
            dest.writeInt(ContextStepOrder);
            dest.writeString(StepName);
            dest.writeString(StepDescription);
        }
    }

    /**
     * id fills the whole relative path; the request body carries the session details and the
     * version query parameter is appended.
     */
    @POST(value = "{id}")
    Call<UserJourneyContext> GetContext(@Path("id") String id, @Body UserJourneyRequest request, @Query(value = "version") String appVersion);



    class UserJourneyClient extends RestClient {

        private Logger2 WRLog;
        private static final String TAG = "UserJourney";

        public UserJourneyClient(Activity act, TokenStore store) {
            super(act, store, UserJourneyApi.class);

            WRLog = Logger2.getInstance();
        }


        @Override
        protected String GetEndpoint() {
            return "GetUserJourneyContext.svc";  // no trailing slash
        }

        /**
         * Description: Requests the user journey context for the given id, sending the
         * client context, terms of service version, culture and device telemetry.
         *
         * @param idDocumentTypeCode
         * @param termsOfServiceVersion
         * @param clientContextGUID
         * @param correlationId
         * @param culture
         * @param resultCallback
         */
        public void GetUserJourneyContextAsync(String idDocumentTypeCode, int termsOfServiceVersion, String clientContextGUID, String correlationId, String culture, RestErrorHandler resultCallback) {
            // --- Create the call
            UserJourneyRequest request = new UserJourneyRequest();
            // Only body fields are set here; idDocumentTypeCode never enters the body and instead
            // becomes the {id} path segment in the call below.
            request.clientContextGUID = clientContextGUID;
            request.correlationId = correlationId;
            // Device telemetry is built from the inherited activity at the moment of each call
            // rather than kept from an earlier one.
            request.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            request.termsOfServiceVersion = termsOfServiceVersion;
            request.culture = culture;

            // The reply is parsed as UserJourneyContext and delivered through the handler passed
            // to Enqueue.
            Call<UserJourneyContext> call = ((UserJourneyApi)GetClient()).GetContext(idDocumentTypeCode, request, AppHelper.getAppVersion());

            // --- Enqueue and handle the result with our closure
            Enqueue(call, resultCallback);
        }


    }
}
