/*
 * Declares the Retrofit contract for the initialization service and the client that fills its
 * requests. InitializeService builds an InitializeRequest from device telemetry and the app's
 * version name, takes a proxy from RestClient's GetClient, and hands the resulting Call to Enqueue
 * with the caller's error handler. One request type serves both the start-up call and the
 * integrity verification call, and each fills a different subset of its fields. AttestationConfig
 * and InitializeResponse are the reply types, and both can also travel between Android components
 * as Parcelables, writing and reading their fields in one fixed order.
 */
package com.solvenix.wrcore.restapi;

import android.app.Activity;
import android.os.Parcel;

import retrofit2.Call;

import app.telemetry.DeviceTelemetry;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import com.solvenix.wrcore.util.AppHelper;

public interface InitializeApi {

    @POST("{appVersion}")
    Call<InitializeResponse> initialize(@Path("appVersion") String appVersion, @retrofit2.http.Body InitializeRequest request);

    @GET("{appVersion}")
    Call<AttestationConfig> getAttestationConfig(@Path("appVersion") String appVersion);

    /**
     * A fixed Verify segment goes before the version: for example, version 2.1 resolves to
     * Verify/2.1 relative to the client's base URL.
     */
    @POST("Verify/{appVersion}")
    Call<InitializeResponse> verifyDeviceIntegrity(@Path("appVersion") String appVersion, @Body InitializeRequest request);

    class InitializeService extends RestClient {

        private static final String TAG = "Initialize";

        /**
         * The class passed here must be InitializeApi, because every method below casts
         * GetClient's result to that interface.
         */
        public InitializeService(Activity activity, TokenStore tokenStore) {
            super(activity, tokenStore, InitializeApi.class);
        }

        @Override
        protected String GetEndpoint() {
            return "Initialize.svc";
        }

        /**
         * The caller's appVersion only selects the URL path, while the body carries the installed
         * version name read through AppHelper; attestation stays null here. The method returns
         * void, so the outcome comes back only through Enqueue and the error handler.
         */
        public void InitializeAsync(String appVersion, String clientContext, String correlationId, RestErrorHandler errorHandler) {
            InitializeRequest request = new InitializeRequest();
            request.wrapperAppVersion = AppHelper.getVersionName(activity);
            request.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            request.clientContext = clientContext;
            request.correlationId = correlationId;
            Enqueue(((InitializeApi) GetClient()).initialize(appVersion,request), errorHandler);
        }

        /**
         * Queues a GET with no body whose reply is deserialized as an AttestationConfig.
         */
        public void InitilizeDeviceIntegrityAsync(String appVersion, RestErrorHandler errorHandler) {
            Enqueue(((InitializeApi) GetClient()).getAttestationConfig(appVersion), errorHandler);
        }

        /**
         * This is the counterpart of InitializeAsync: it fills attestation but leaves
         * clientContext and correlationId null, so the server receives the same request shape with
         * a different subset of fields set.
         */
        public void VerifyDeviceIntegrityAsync(String appVersion, String attestationToken, RestErrorHandler errorHandler) {
            InitializeRequest request = new InitializeRequest();
            request.deviceInfo = DeviceTelemetry.CreateDeviceTelemetry(activity);
            request.attestation = attestationToken;
            request.wrapperAppVersion = AppHelper.getVersionName(activity);
            Enqueue(((InitializeApi) GetClient()).verifyDeviceIntegrity(appVersion,request), errorHandler);
        }
    }

    /**
     * One body type is shared by both POST calls; its fields are package-private, so only code in
     * this package can fill them.
     */
    class InitializeRequest {
        String clientContext;
        String correlationId;
        DeviceTelemetry deviceInfo;
        String attestation;
        String wrapperAppVersion;
    }

    /**
     * The reply to getAttestationConfig; it carries attempt counts and delay limits as plain ints.
     */
    class AttestationConfig extends IdResponse implements android.os.Parcelable {
        /**
         * Reads in exactly the order writeToParcel writes: Id, then one byte for Enabled (any
         * nonzero byte reads as true), then ApiKey, then the four ints from MaxAttempts to
         * AttestationAttemptTimeout.
         */
        public AttestationConfig(Parcel in) {
            Id = in.readString();
            Enabled = in.readByte() != 0;
            ApiKey = in.readString();
            MaxAttempts = in.readInt();
            RandomDelayCeilingBetweenAttempts = in.readInt();
            MaxDelayBetweenAttempts = in.readInt();
            AttestationAttemptTimeout = in.readInt();
        }

        /**
         * Android finds this static field by name when it rebuilds instances from a Parcel.
         */
        public static final Creator<AttestationConfig> CREATOR = new Creator<AttestationConfig>() {
            @Override
            public AttestationConfig createFromParcel(Parcel in) {
                return new AttestationConfig(in);
            }

            @Override
            public AttestationConfig[] newArray(int size) {
                return new AttestationConfig[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero declares that the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Enabled is stored as one byte, 1 for true and 0 for false. A new field must go into the
         * same slot here and in the Parcel constructor, or every later field is misread.
         */
        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeString(Id);
            dest.writeByte((byte)(Enabled ? 1 : 0));
            dest.writeString(ApiKey);
            dest.writeInt(MaxAttempts);
            dest.writeInt(RandomDelayCeilingBetweenAttempts);
            dest.writeInt(MaxDelayBetweenAttempts);
            dest.writeInt(AttestationAttemptTimeout);
        }

        public boolean Enabled;
        public String ApiKey;
        public int MaxAttempts;
        public int RandomDelayCeilingBetweenAttempts;
        public int MaxDelayBetweenAttempts;
        public int AttestationAttemptTimeout;

    }
    /**
     * The reply to initialize and verifyDeviceIntegrity; in the parcel its six flags take one byte
     * each, interleaved with two strings and two ints.
     */
    class InitializeResponse extends IdResponse implements android.os.Parcelable {
        /**
         * Reads in writeToParcel's order. For example, Throttled is the fifth byte-sized flag and
         * the int TimeToRetry follows it, so swapping any two reads shifts every later value.
         */
        public InitializeResponse(Parcel in) {
            MaintenanceWindow = in.readByte() != 0;
            MaintenanceMessage = in.readString();
            AllowConnection = in.readByte() != 0;
            DeviceIntegrity = in.readByte() != 0;
            CheckNFCCapabilityOnStart = in.readByte() != 0;
            Throttled = in.readByte() != 0;
            TimeToRetry = in.readInt();
            DeviceBlocked = in.readByte() != 0;
            DeviceBlockedReason = in.readString();
            LogLevel = in.readInt();
        }

        public static final Creator<InitializeResponse> CREATOR = new Creator<InitializeResponse>() {
            @Override
            public InitializeResponse createFromParcel(Parcel in) {
                return new InitializeResponse(in);
            }

            @Override
            public InitializeResponse[] newArray(int size) {
                return new InitializeResponse[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Keep this sequence identical to the constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int i) {
            dest.writeByte((byte)(MaintenanceWindow ? 1 : 0));
            dest.writeString(MaintenanceMessage);
            dest.writeByte((byte)(AllowConnection ? 1 : 0));
            dest.writeByte((byte)(DeviceIntegrity ? 1 : 0));
            dest.writeByte((byte)(CheckNFCCapabilityOnStart ? 1 : 0));
            dest.writeByte((byte) (Throttled ? 1 : 0));
            dest.writeInt(TimeToRetry);
            dest.writeByte((byte) (DeviceBlocked ? 1 : 0));
            dest.writeString(DeviceBlockedReason);
            dest.writeInt(LogLevel);
        }

        public boolean MaintenanceWindow;
        public String MaintenanceMessage;
        public boolean AllowConnection;
        public boolean DeviceIntegrity;
        public boolean CheckNFCCapabilityOnStart;
        public boolean Throttled;
        public int TimeToRetry;
        public boolean DeviceBlocked;
        public String DeviceBlockedReason;
        public int LogLevel;

    }
}
