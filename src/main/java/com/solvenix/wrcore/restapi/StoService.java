package com.solvenix.wrcore.restapi;

import android.app.Activity;

import com.solvenix.wrcore.util.AppHelper;

/**
 * STO calls. Only getSto carries an id in the path; the others use fixed relative paths.
 */
public interface StoService
{
    @retrofit2.http.POST("{id}")
    retrofit2.Call<StoResult> getSto(
            @retrofit2.http.Path("id") String guid,
            @retrofit2.http.Body StoRequest request,
            @retrofit2.http.Query("version") String version
    );

    /**
     * Fixed path "confirm". The hash key travels in the request body only.
     */
    @retrofit2.http.POST("confirm")
    retrofit2.Call<ConfirmResponse> confirmSto(@retrofit2.http.Body ConfirmRequest confirmRequest, @retrofit2.http.Query("version") String version);

    /**
     * Sends an STO string and receives the verification fields in one response.
     */
    @retrofit2.http.POST("verify")
    retrofit2.Call<PassportVerification> verifySto(@retrofit2.http.Body VerifyRequest verifyRequest, @retrofit2.http.Query("version") String version);

    /**
     * Decodes a Base64 DTC into photo and MRZ strings.
     */
    @retrofit2.http.POST("decode")
    retrofit2.Call<DtcDecodeResult> decodeDtc(@retrofit2.http.Body DecodeRequest decodeRequest, @retrofit2.http.Query("version") String version);

    /**
     * STOStatus is a plain int; its meanings are not defined in this file.
     */
    class StoResult
    {
        public int STOStatus;
        public String STO;
    }

    class DtcDecodeResult
    {
        public boolean DecodeDTCSuccessful;
        public String DTCPhoto;
        public String DTCMrz;
    }

    class ConfirmResponse
    {
        public boolean Confirmed;
    }

    /**
     * DTC nests the decode result, reusing DtcDecodeResult.
     */
    class PassportVerification
    {
        public String MRZ;
        public String BioPage;
        public String Expiry;
        public String Selfie;
        public String LivenessPhoto;
        public DtcDecodeResult DTC;
        public boolean Verified;
    }

    class DecodeRequest
    {
        String dtcBase64;
    }

    class StoRequest
    {
        String hashKeyBase64;
    }

    class ConfirmRequest
    {
        String hashKeyBase64;
    }

    class VerifyRequest
    {
        String sto;
    }

    /**
     * Client for "STO.svc". Every call appends the app version and only queues the request.
     */
    class StoClient extends RestClient
    {
        static final String TAG = "DTC";

        /**
         * Class constructor.
         * @param activity The activity currently in use by the app.
         * @param storage The token storage provider.
         */
        public StoClient(Activity activity, TokenStore storage)
        {
            super(activity, storage, StoService.class);
        }

        /**
         * Confirms the STO.
         * @param hashKeyBase64 The hashcode.
         * @param callback The error handling callback.
         */
        public void ConfirmSTO(String hashKeyBase64, RestErrorHandler callback)
        {
            // A new request is built per call, holding only the Base64 hash key.
            ConfirmRequest request = new ConfirmRequest();
            request.hashKeyBase64 = hashKeyBase64;
            Enqueue(((StoService)GetClient()).confirmSto(request, AppHelper.getAppVersion()), callback);
        }

        /**
         * Decodes a DTC.
         * @param dtcBase64 The DTC to decode.
         * @param callback The error handling callback.
         */
        public void DecodeDTC(String dtcBase64, RestErrorHandler callback)
        {
            // dtcBase64 is passed through as given; no encoding happens here.
            DecodeRequest request = new DecodeRequest();
            request.dtcBase64 = dtcBase64;
            Enqueue(((StoService)GetClient()).decodeDtc(request, AppHelper.getAppVersion()), callback);
        }

        /**
         * Gets the endpoint to the STO service.
         * @return The endpoint path.
         */
        @Override protected String GetEndpoint()
        {
            return "STO.svc";
        }

        /**
         * Get the STO with a hash key using base 64 encoding.
         * @param guid The target id.
         * @param hashKeyBase64 The hash key, Base64-encoded.
         * @param callback The error handling callback.
         */
        public void GetSTO(String guid, String hashKeyBase64, RestErrorHandler callback)
        {
            StoRequest request = new StoRequest();
            request.hashKeyBase64 = hashKeyBase64;
            // guid fills the "{id}" path segment, and the hash key goes in the body.
            Enqueue(((StoService)GetClient()).getSto(guid, request, AppHelper.getAppVersion()), callback);
        }

        /**
         * Verifies the STO.
         * @param stoJson The STO.
         * @param callback The error handling callback.
         */
        public void VerifySTO(String stoJson, RestErrorHandler callback)
        {
            // stoJson is sent unchanged as the request's sto field.
            VerifyRequest request = new VerifyRequest();
            request.sto = stoJson;
            Enqueue(((StoService)GetClient()).verifySto(request, AppHelper.getAppVersion()), callback);
        }
    }
}
