/*
 * Public entry points for the STO feature. createWRSTOFragment builds the download fragment.
 * getSTO, deleteSTO and deleteAll work on the SecureStore entries that STOFragment writes under
 * each traveller id, and they log and swallow exceptions. retrieveSTO first checks an STO string
 * through verifySTO, which points RestClient at the given service URL and asks the STO service.
 * Only a string reported as verified is parsed by Gson into a DecodedSTO.
 */
package com.solvenix.wrsto;

import android.app.Activity;

import androidx.annotation.Keep;

import retrofit2.Call;
import retrofit2.Response;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.SecureStore;

import com.solvenix.wrcore.restapi.RestClient;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.StoService;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.Logger2;

import com.google.gson.Gson;

@Keep
@SuppressWarnings({"unused", "RedundantSuppression"})
public class WRSTO {
    private static final String APP_LOG_MAIN_ACTIVITY = "main";
    // region PUBLIC

    @Keep
    public interface WRSTOVerifySuccess {
        void onSuccess(boolean result);
        void onError(int errorCode, String errorMessage);
    }

    @Keep
    public interface WRSTORetrieveComplete {
        void onSuccess(DecodedSTO result);
        void onError(int errorCode, String errorMessage);
    }

    @Keep
    public interface WRSTOComplete {
        void onSuccess();
    }
    
    // Only builds the fragment and logs; the caller must show it, and the download starts when its
    // view is created.
    @Keep
    public static BaseFragment createWRSTOFragment(BaseActivity baseActivity,  IdvSession config, WRSTOComplete callback){
        BaseFragment ret = STOFragment.newInstance(config, callback);
        
        baseActivity.reportLevel3(APP_LOG_MAIN_ACTIVITY, "Starting WRSTO");
        return ret;
    }
    
    // Clears the SecureStore; a failure is logged and otherwise ignored.
    @Keep
    public static void deleteAll(Activity hostActivity)
    {
        try
        {
            new SecureStore(hostActivity).clear();
        }
        catch (Exception e)
        {
            log.error(TAG, String.valueOf(e.getMessage()));
        }    
    }

    @Keep
    public static void deleteSTO(Activity hostActivity, String travellerId)
    {
        try
        {
            new SecureStore(hostActivity).remove(travellerId);
        }
        catch (Exception e)
        {
            log.error(TAG, String.valueOf(e.getMessage()));
        }
    }

    // Returns null, after logging, when the store read throws.
    @Keep
    public static String getSTO(Activity hostActivity, String travellerId)
    {
        try
        {
            return new SecureStore(hostActivity).get(travellerId);
        }
        catch (Exception e)
        {
            log.error(TAG, String.valueOf(e.getMessage()));
        }
        
        return null;
    }

    @Keep
    public static void retrieveSTO(Activity context, final String sto, final String serviceUrl, final WRSTORetrieveComplete callback)
    {
        // A null string fails at once with code 108 and makes no service call.
        if (sto == null) {
            callback.onError(108, "STO retrieve failed");
        } else {
            WRSTO.verifySTO(context, sto, serviceUrl, new WRSTOVerifySuccess() {
                @Override
                public void onSuccess(boolean result) {
                    if (result) {
                        // Parsed only after the service reports it verified; Gson fills DecodedSTO
                        // from the same string that was verified.
                        DecodedSTO sto_obj = (DecodedSTO) new Gson().fromJson(sto, DecodedSTO.class);
                        callback.onSuccess(sto_obj);
                    } else {
                        callback.onError(108, "STO verification failed");
                    }
                }
        
                @Override
                public void onError(int errorCode, String errorDetail) {
                    // Codes from verifySTO pass through unchanged; in this file they are always
                    // 108.
                    callback.onError(errorCode, errorDetail);
                }
            });
        }
    }

    @Keep
    public static void verifySTO(Activity context, String sto, String serviceUrl, final WRSTOVerifySuccess callback)
    {
        // Set before the null check, so even a call that fails at once changes RestClient's static
        // service URL.
        RestClient.setServiceUrl(serviceUrl);
        if (sto == null) {
            callback.onError(108, "STO verification failed");
        } else {
            // Built with null state and a RestErrorHandler with no host, unlike STODownloadTask,
            // which passes the host activity's state.
            StoService.StoClient client = new StoService.StoClient(context, null);
            client.VerifySTO(sto, new RestErrorHandler(null) {
                @Override
                public void onSuccess(Call method, Response response) {
                    super.onSuccess(method, response);
                    StoService.PassportVerification verify_response = (StoService.PassportVerification) response.body();
                    callback.onSuccess(verify_response.Verified);
                }
    
                @Override
                public void reportError(Call method, int errorType, String errorMessage, Throwable e) {
                    // Every error reported here becomes code 108 with one fixed message; the
                    // original error type and message are dropped.
                    callback.onError(108, "DTC decode failed");
                }
            });
        }
    }
    
    // endregion
    // region INTERNAL
    
    private static final String TAG = "WRSTO";
    
    private static final Logger2 log = Logger2.instance;
    
    // endregion
}
