package com.solvenix.wrdtc;

import android.app.Activity;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Response;

import com.solvenix.wrcore.callbacks.WRMRZDataCallback;
import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.StoService;
import com.solvenix.wrcore.util.IdvSession;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;

/**
 * Entry points for the DTC module: a fragment for the user journey step and a standalone decode
 * call that reports back through WRDTCComplete.
 */
@Keep
public class WRDTC {
    private static final String TAG = "WRDTC";
    private static final String APP_LOG_MAIN_ACTIVITY = "main";

    /**
     * Callback that is triggered at the end of the DTC decoding
     * Contains the data from decoding the DTC data
     * oneOf the functions in this interface is called once
     */
    @Keep
    public interface WRDTCComplete {
        /**
         * function triggered if there have been some errors during the process
         * @param errorCode
         * @param errorMessage
         */
        void onError(int errorCode, String errorMessage);

        /**
         * successful completion
         */
        void onSuccess(DecodedDTC DecodedDTC);

    }

    /**
     * Callback used when the DTC flow runs as a step of the user journey
     */
    @Keep
    public interface WRDTCStepComplete extends WRMRZDataCallback {

        //Called when DTC has been successfully completed
        void onSuccess(boolean continueUserJourney);

    }

    /**
     * the method creates the DTC screen
     *
     * @param hostActivity    activity for which the page will be created
     * @param session         session information
     * @param DTCStepCallback callback that will return when the page is completed successfully
     * @return the DTC selection fragment
     */
    @Keep
    public static BaseFragment createWRDTCFragment(final BaseActivity hostActivity, final IdvSession session, WRDTCStepComplete DTCStepCallback) {
        // The step callback is handed to the selection fragment, which passes it to the details
        // page. It is the only route back to the host.
        DtcSelectionFragment fragment = DtcSelectionFragment.create(session, DTCStepCallback);
        hostActivity.reportLevel3(APP_LOG_MAIN_ACTIVITY, "Starting WRDTC");
        return fragment;
    }


    /**
     * Sends the encoded DTC data to the IDV server for decoding.
     * If the DTC is decoded successfully, the callback will return the DTC data
     *
     * @param encodedDTCData encoded DTC data
     * @param callback returns the result of the decoding
     *
     */
    @Keep
    public static void decodeDTC(final Activity hostActivity, final String encodedDTCData, final String IDVServerUrl,
                                   final WRDTC.WRDTCComplete callback) {

        // The service URL is set through a static call before the client is built, so it applies
        // to the requests that follow, not only this one.
        RestClient.setServiceUrl(IDVServerUrl);
        StoService.StoClient client = new StoService.StoClient(hostActivity, null);

        // A null input fails at once with code 109. Every failure path in this method uses that
        // same code and message.
        if (encodedDTCData == null) {
            callback.onError(109, "DTC decode failed");
        } else {
            client.DecodeDTC(encodedDTCData, new RestErrorHandler(null) {
                @Override
                public void onSuccess(Call apiCallback, Response apiResponse) {
                    super.onSuccess(apiCallback, apiResponse);
                    DecodedDTC decodedDTC = new DecodedDTC();
                    // The body is cast to DtcDecodeResult, and all three fields are copied from
                    // that one response.
                    decodedDTC.DecodeDTCSuccessful = ((StoService.DtcDecodeResult) apiResponse.body()).DecodeDTCSuccessful;
                    decodedDTC.MRZ = ((StoService.DtcDecodeResult) apiResponse.body()).DTCMrz;
                    decodedDTC.Photo = ((StoService.DtcDecodeResult) apiResponse.body()).DTCPhoto;

                    //There has been an issue, the data has not been decoded successfully
                    if (!decodedDTC.DecodeDTCSuccessful) {
                        // A response that arrives but reports DecodeDTCSuccessful false becomes an
                        // error, so onSuccess only ever receives a decoded DTC.
                        callback.onError(109, "DTC decode failed");
                    } else {
                        callback.onSuccess(decodedDTC);
                    }
                }

                @Override
                public void reportError(Call apiCallback, int errorCode, String reason, Throwable exception) {
                    // Request and server errors also end in onError(109), so callers cannot tell
                    // the cause from the code.
                    callback.onError(109, "DTC decode failed");
                }
            });
        }
    }


}
