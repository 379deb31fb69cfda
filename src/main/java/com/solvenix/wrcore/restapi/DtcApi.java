/*
 * Wraps three POST operations (Decode, Validate, Submit), each sending a single content string in
 * a DtcRequest body with the app version as a query parameter and returning a typed result. The
 * result classes implement Parcelable so they can be handed between Android components. Each
 * parcel constructor reads fields in exactly the order its writeToParcel writes them, and
 * DtcValidateResult nests MrzApi.MrzData and DtcNfcData as child parcelables. DtcClient turns a
 * raw string into a request, picks the matching endpoint method and hands the call and handler to
 * the inherited Enqueue.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import com.solvenix.wrcore.util.AppHelper;

public interface DtcApi {

    /**
     * Body shared by all three endpoints; content is package-private and is set only through the
     * client helpers below.
     */
    class DtcRequest {
        String content;
    }

    class DtcDecodeResult implements Parcelable {
        public boolean isValid;
        public String DTCMrz;
        public String DTCPhoto;

        /**
         * Read order must mirror writeToParcel: the flag byte first, then DTCMrz, then DTCPhoto;
         * swapping any two would shift every following value.
         */
        protected DtcDecodeResult(Parcel in) {
            // The boolean travels as one byte, 1 for true and 0 for false, so any non-zero byte
            // reads back as true.
            isValid = in.readByte() != 0;
            DTCMrz = in.readString();
            DTCPhoto = in.readString();
        }

        /**
         * CREATOR is the static factory that Android's Parcel machinery looks up to rebuild this
         * class; newArray only allocates an empty array of the given size.
         */
        public static final Creator<DtcDecodeResult> CREATOR = new Creator<DtcDecodeResult>() {
            @Override
            public DtcDecodeResult createFromParcel(Parcel in) {
                return new DtcDecodeResult(in);
            }

            @Override
            public DtcDecodeResult[] newArray(int size) {
                return new DtcDecodeResult[size];
            }
        };

        /**
         * Zero declares that no file descriptors are among the written contents.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isValid ? 1 : 0));
            dest.writeString(DTCMrz);
            dest.writeString(DTCPhoto);
        }
    }

    class DtcSubmitResult implements Parcelable {
        public boolean isValid;

        protected DtcSubmitResult(Parcel in) {
            isValid = in.readByte() != 0;
        }

        public static final Creator<DtcSubmitResult> CREATOR = new Creator<DtcSubmitResult>() {
            @Override
            public DtcSubmitResult createFromParcel(Parcel in) {
                return new DtcSubmitResult(in);
            }

            @Override
            public DtcSubmitResult[] newArray(int size) {
                return new DtcSubmitResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isValid ? 1 : 0));
        }
    }

    /**
     * Holds seventeen strings, DTCSOD and DTCDG1 through DTCDG16, read and written in that same
     * ascending order; writeString and readString both accept null, so an absent group survives a
     * round trip as null.
     */
    class DtcNfcData implements Parcelable {
        public String DTCSOD;
        public String DTCDG1;
        public String DTCDG2;
        public String DTCDG3;
        public String DTCDG4;
        public String DTCDG5;
        public String DTCDG6;
        public String DTCDG7;
        public String DTCDG8;
        public String DTCDG9;
        public String DTCDG10;
        public String DTCDG11;
        public String DTCDG12;
        public String DTCDG13;
        public String DTCDG14;
        public String DTCDG15;
        public String DTCDG16;

        protected DtcNfcData(Parcel in) {
            DTCSOD = in.readString();
            DTCDG1 = in.readString();
            DTCDG2 = in.readString();
            DTCDG3 = in.readString();
            DTCDG4 = in.readString();
            DTCDG5 = in.readString();
            DTCDG6 = in.readString();
            DTCDG7 = in.readString();
            DTCDG8 = in.readString();
            DTCDG9 = in.readString();
            DTCDG10 = in.readString();
            DTCDG11 = in.readString();
            DTCDG12 = in.readString();
            DTCDG13 = in.readString();
            DTCDG14 = in.readString();
            DTCDG15 = in.readString();
            DTCDG16 = in.readString();
        }

        public static final Creator<DtcNfcData> CREATOR = new Creator<DtcNfcData>() {
            @Override
            public DtcNfcData createFromParcel(Parcel in) {
                return new DtcNfcData(in);
            }

            @Override
            public DtcNfcData[] newArray(int size) {
                return new DtcNfcData[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(DTCSOD);
            dest.writeString(DTCDG1);
            dest.writeString(DTCDG2);
            dest.writeString(DTCDG3);
            dest.writeString(DTCDG4);
            dest.writeString(DTCDG5);
            dest.writeString(DTCDG6);
            dest.writeString(DTCDG7);
            dest.writeString(DTCDG8);
            dest.writeString(DTCDG9);
            dest.writeString(DTCDG10);
            dest.writeString(DTCDG11);
            dest.writeString(DTCDG12);
            dest.writeString(DTCDG13);
            dest.writeString(DTCDG14);
            dest.writeString(DTCDG15);
            dest.writeString(DTCDG16);
        }
    }

    class DtcValidateResult implements Parcelable {
        public boolean isValid;
        public MrzApi.MrzData MrzData;
        public DtcNfcData DTCNfcData;
        public String DTCPhoto;

        /**
         * MrzData and DTCNfcData come back through readParcelable with each class's own loader,
         * which the Parcel needs to find their CREATOR; a null written by writeParcelable reads
         * back as null.
         */
        protected DtcValidateResult(Parcel in) {
            isValid = in.readByte() != 0;
            MrzData = in.readParcelable(MrzApi.MrzData.class.getClassLoader());
            DTCNfcData = in.readParcelable(DtcNfcData.class.getClassLoader());
            DTCPhoto = in.readString();
        }

        public static final Creator<DtcValidateResult> CREATOR = new Creator<DtcValidateResult>() {
            @Override
            public DtcValidateResult createFromParcel(Parcel in) {
                return new DtcValidateResult(in);
            }

            @Override
            public DtcValidateResult[] newArray(int size) {
                return new DtcValidateResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (isValid ? 1 : 0));
            // writeParcelable stores the class name before the child's fields, which lets
            // readParcelable in the constructor pick the right CREATOR; the order here must stay
            // byte, MrzData, DTCNfcData, DTCPhoto.
            dest.writeParcelable(MrzData, flags);
            dest.writeParcelable(DTCNfcData, flags);
            dest.writeString(DTCPhoto);
        }
    }

    /**
     * Each of the three endpoints uses a fixed relative path and the same DtcRequest body, and
     * differs only in the result type parsed from the reply.
     */
    @POST(value = "Decode")
    Call<DtcDecodeResult> Decode(@Body DtcRequest content, @Query(value = "version") String appVersion);

    @POST(value = "Submit")
    Call<DtcSubmitResult> Submit(@Body DtcRequest content, @Query(value = "version") String appVersion);

    @POST(value = "Validate")
    Call<DtcValidateResult> Validate(@Body DtcRequest content, @Query(value = "version") String appVersion);

    class DtcClient extends RestClient {

        static final String TAG = "DTC";

        public DtcClient(Activity act, TokenStore store) {
            super(act, store, DtcApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "DTC.svc";
        }

        //region -- API Endpoint abstractions

        public void DecodeDTC(String content, RestErrorHandler responseCallback) {
            // Each helper follows the same three steps: fetch the proxy, wrap content in a fresh
            // DtcRequest, and enqueue the call with the handler, which receives the result type
            // the chosen endpoint declares.
            DtcApi dtcService = (DtcApi)GetClient();

            DtcRequest request = new DtcRequest();
            request.content = content;

            Call<DtcDecodeResult> call = dtcService.Decode(request, AppHelper.getAppVersion());

            Enqueue(call, responseCallback);
        }

        public void ValidateDTC(String content, RestErrorHandler responseCallback) {
            DtcApi dtcService = (DtcApi)GetClient();

            DtcRequest request = new DtcRequest();
            request.content = content;

            // Validate is the only endpoint whose result carries nested MRZ and NFC data along
            // with the photo.
            Call<DtcValidateResult> call = dtcService.Validate(request, AppHelper.getAppVersion());

            Enqueue(call, responseCallback);
        }

        public void SubmitData(String content, RestErrorHandler responseCallback) {
            DtcApi dtcService = (DtcApi)GetClient();

            DtcRequest request = new DtcRequest();
            request.content = content;

            // Submit's result carries only the isValid flag.
            Call<DtcSubmitResult> call = dtcService.Submit(request, AppHelper.getAppVersion());

            Enqueue(call, responseCallback);
        }


        //endregion

    }
}
