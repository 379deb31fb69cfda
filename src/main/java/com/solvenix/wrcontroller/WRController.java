/*
 * Static entry points for a host app. startIdentity sets static configuration and launches
 * MainActivity for a result, while the other methods pass straight through to WRSTO and WRDTC. The
 * key constants match the extras FinishFragment places on its RESULT_OK intent, so the host reads
 * results with these keys under the resultID it supplied.
 */
package com.solvenix.wrcontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.util.Logger2;
import com.solvenix.wrdtc.WRDTC;
import com.solvenix.wrsto.WRSTO;

@Keep
public class WRController {

    /**
     * On a RESULT_OK from FinishFragment the traveller ID is always present under IDV_ID_KEY,
     * while the other two keys appear only when their journey flags are set.
     */
    public static final String IDV_ID_KEY = "idvid";
    public static final String STO_ALIAS_KEY = "STO_ALIAS";
    public static final String MRZ_DATA_KEY = "MRZ_DATA";

    /***
     * Static Library and initialise
     */

    @Deprecated
    @Keep
    public static void initialize(Context context) {
    }

    @Keep
    public static void startIdentity(final Activity context, String idvContextName, String correlationId, String language, String idvEndpointUrl, int resultID, int logLevel, WRPreferences preferences, WRLoadControllerCallBack loadControllerCallBack, WRMRZCallback wrmrzCallback) {

        final Intent intent = new Intent(context, MainActivity.class);

        // Null arguments are not written, so MainActivity sees those extras as absent. The three
        // preference extras are added only when preferences is not null.
        if (correlationId != null) intent.putExtra("correlationId", correlationId);
        if (idvContextName != null) intent.putExtra("clientContext", idvContextName);
        if (language != null) intent.putExtra("language", language);
        if (preferences != null) intent.putExtra("displayLoadingScreen", preferences.showLoadingScreen);
        if (preferences != null)intent.putExtra("loadingScreenColor", preferences.loadingScreenColor);
        if (preferences != null) intent.putExtra("loadingScreenProgressColor", preferences.loadingScreenProgressColor);

        // These static setters run before the launch so their values are already in place when
        // MainActivity starts.
        RestClient.setServiceUrl(idvEndpointUrl);
        Logger2.setLogLevel(logLevel);
        MainActivity.setLoadControllerCallback(loadControllerCallBack);
        // With a null MRZ callback the setter is skipped, so this call leaves any earlier callback
        // unchanged.
        if (wrmrzCallback != null) { MainActivity.setMrzCallback(wrmrzCallback); }

        final LoadController loadController = new LoadController(idvContextName, correlationId, language);

        // A null preferences object counts as showing the loading screen, and MainActivity is
        // launched at once with no preloaded session. With showLoadingScreen false, the launch
        // waits until loadAsync runs the completion lambda.
        if (preferences == null || preferences.showLoadingScreen) {
            startJourney(context, intent, resultID);
        } else {
            loadController.loadAsync(loadControllerCallBack, context, () -> startJourneyWithState(loadController, intent, context, resultID));
        }
    }

    private static void startJourneyWithState(final LoadController loadController, final Intent intent, final Activity context, final int resultID) {
        // The loaded session reaches MainActivity as an extra under this key.
        intent.putExtra("com.fenrotec.VerifyID.SAVEDSTATE_APPLICATIONSTATE", loadController.getSession());
        startJourney(context, intent, resultID);
    }

    private static void startJourney(final Activity context, final Intent intent, final int resultID) {
        // resultID becomes the request code the host receives back in onActivityResult.
        context.startActivityForResult(intent, resultID);
    }

    /***
     * STO
     */

    @Keep
    public static String retrieveSTO(final Activity context, String stoAlias) {
        return WRSTO.getSTO(context, stoAlias);
    }

    @Keep
    public static void verifySTO(final Activity context, String STOPayload, String transactionId, WRSTO.WRSTOVerifySuccess wrstoVerifySuccess) {
        WRSTO.verifySTO(context, STOPayload, transactionId, wrstoVerifySuccess);
    }

    @Keep
    public static void getSTOContent(final Activity context, String STOPayload, String idvId, WRSTO.WRSTORetrieveComplete wrstoRetrieveComplete) {
        WRSTO.retrieveSTO(context, STOPayload, idvId, wrstoRetrieveComplete);
    }

    @Keep
    public static void deleteSTO(final Activity context, String stoAlias) {
        WRSTO.deleteSTO(context, stoAlias);
    }

    @Keep
    public static void deleteAll(final Activity context) {
        WRSTO.deleteAll(context);
    }

    @Keep
    public static void decodeDTC(final Activity context, String dtcString, String secret, WRDTC.WRDTCComplete wrdtcComplete) {
        WRDTC.decodeDTC(context, dtcString, secret, wrdtcComplete);
    }
}
