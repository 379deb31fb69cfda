package com.solvenix.wrcore.restapi;

import android.app.Activity;

import app.telemetry.TelemetrySession;

import com.solvenix.wrcore.util.AppHelper;

/**
 * Registration counterpart of NfcService. It takes the same scan type with an identically shaped
 * request and path template.
 */
public interface NfcRegistrationService {
    @retrofit2.http.POST("{id}")
    retrofit2.Call<Object> submitNfcRegistration(
            @retrofit2.http.Path("id") String guid,
            @retrofit2.http.Body NfcRegistrationRequest request,
            @retrofit2.http.Query("version") String version
    );

    /**
     * Same fields as NfcService.NfcScanRequest, kept as a separate type for the registration call.
     */
    class NfcRegistrationRequest {
        NfcService.PassportScan nfcScan;
        boolean noNFC;
        TelemetrySession telemetry;
    }

    class NfcRegistrationClient extends RestClient
    {
        private static final String TAG = "NFCReg";

        /**
         * Class constructor.
         * @param activity The activity currently in use by the app.
         * @param storage The token storage provider.
         */
        public NfcRegistrationClient(Activity activity, TokenStore storage)
        {
            super(activity, storage, NfcRegistrationService.class);
        }

        /**
         * Gets the endpoint to the NFC Registration service.
         * @return The endpoint path.
         */
        @Override
        protected String GetEndpoint()
        {
            // Shares "NFC.svc" with NfcClient. The two clients differ only in the service
            // interface they bind.
            return "NFC.svc";
        }

        /**
         * Submits NFC data for new registration to be asynchronously processed by the back-end.
         * @param guid The target id.
         * @param nfcScan The contents of the NFC scan.
         * @param noNFC No NFC flag.
         * @param telemetry The telemetry session object.
         */
        public void SubmitAsync(String guid, NfcService.PassportScan nfcScan, boolean noNFC, TelemetrySession telemetry, RestErrorHandler callback)
        {
            NfcRegistrationRequest request = new NfcRegistrationRequest();
            request.nfcScan = nfcScan;
            request.noNFC = noNFC;
            request.telemetry = telemetry;
            // Queues the call only. The result is delivered asynchronously to callback.
            Enqueue(((NfcRegistrationService)GetClient()).submitNfcRegistration(guid, request, AppHelper.getAppVersion()), callback);
        }
    }
}
