/*
 * Shows a progress layout, computes the traveller's STO hash key from locally stored values, and
 * schedules an STODownloadTask on a Timer to poll for the STO. Results come back through a
 * DownloadCallback and are moved to the UI thread by postResult. handleResult stores a status-1
 * STO in SecureStore under the traveller id, then shows a dialog whose button calls the
 * WRSTOComplete callback. Statuses -1 and 2 finish the host activity with STO_ERROR, and setup or
 * save failures show a failure dialog instead.
 */
package com.solvenix.wrsto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.ui2.BaseActivity;
import app.ui2.BaseFragment;
import app.ui2.DialogHelper;
import app.ui2.SecureStore;

import com.solvenix.wrcore.util.ActivityResultUtil;
import com.solvenix.wrcore.util.IdvSession;
import com.solvenix.wrcore.util.WRResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;

/*******************************************************************************
 *    Class: STOFragment                                                       *
 */

/**
 *    Downloads the STO for the current traveller and stores it
 *
 ********************************************************************************/

public class STOFragment extends BaseFragment {

    IdvSession config;
    WRSTO.WRSTOComplete completeCallback;
    private String travellerId;
    /**
     * Set by saveSTO when the store write throws; handleResult checks it to skip the success
     * dialog, since saveSTO has already shown the failure one.
     */
    private boolean stoSaveFailed;
    
    private BaseActivity getHostActivity() {
        return (BaseActivity) getHostContext();
    }

    /**
     * Leaves config and completeCallback null; notifySuccess tolerates a null callback.
     */
    public STOFragment() {}

    STOFragment(IdvSession config, WRSTO.WRSTOComplete callback) {
        this.config = config;
        this.completeCallback = callback;
    }

    static STOFragment newInstance(IdvSession config, WRSTO.WRSTOComplete callback) {

        STOFragment fragment = new STOFragment(config, callback);
        Bundle args = new Bundle();
        args.putInt("page", 600);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as single-line Base64; a 32-byte digest always
     * encodes to 44 characters ending in one '='. Returns null if hashing throws.
     */
    private String sha256Base64(String dataToEncrypt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] rawHash = digest.digest(dataToEncrypt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(rawHash, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, Objects.requireNonNull(e.getMessage()));
        }
        return null;
    }

    /**
     * Builds the key sent to the service: the traveller id, then the Base64 hash of each stored
     * value that is present in the fixed order INFO, MRZ, NFC, IDD, LIV, SELFIE, FINGERPRINT, all
     * hashed once more. For example, with only MRZ and LIV stored, the input is the id plus two
     * 44-character hashes, and the result is one 44-character string. Changing the order or the
     * set of keys changes the key.
     */
    private String computeStoHash() {
        HashMap<String, String> responseData = getStoredValues(getHostActivity());
        StringBuilder sto = new StringBuilder();
        sto.append(getHostActivity().getTravellerId());
        
        String SHA_INFO;
        // An absent key is skipped rather than hashed, so missing data shortens the input instead
        // of failing.
        if (responseData.get("INFO") != null)
        {
            SHA_INFO = sha256Base64(responseData.get("INFO"));
            sto.append(SHA_INFO);
        }

        String SHA_MRZ;
        if (responseData.get("MRZ") != null)
        {
            SHA_MRZ = sha256Base64(responseData.get("MRZ"));
            sto.append(SHA_MRZ);
        }
        String SHA_NFC;
        if (responseData.get("NFC") != null)
        {
            SHA_NFC = sha256Base64(responseData.get("NFC"));
            sto.append(SHA_NFC);
        }
        String SHA_IDD;
        if (responseData.get("IDD") != null)
        {
            SHA_IDD = sha256Base64(responseData.get("IDD"));
            sto.append(SHA_IDD);
        }

        String SHA_LIVE;
        if (responseData.get("LIV") != null)
        {
            SHA_LIVE = sha256Base64(responseData.get("LIV"));
            sto.append(SHA_LIVE);
        }
        String SHA_SELFIE;
        if (responseData.get("SELFIE") != null)
        {
            SHA_SELFIE = sha256Base64(responseData.get("SELFIE"));
            sto.append(SHA_SELFIE);
        }
        String SHA_PRINT;
        if (responseData.get("FINGERPRINT") != null)
        {
            SHA_PRINT = sha256Base64(responseData.get("FINGERPRINT"));
            sto.append(SHA_PRINT);
        }

        return sha256Base64(sto.toString());
    }

    /**
     * Signature matches a dialog click listener; the dialog and the button index are ignored.
     */
    private void notifySuccess(DialogInterface dialogInterface, int i) {
        if (completeCallback != null) {
            completeCallback.onSuccess();
        }
    }

    /**
     * Runs on the UI thread via postResult; the progress bar is hidden first, whatever the status.
     */
    private void handleResult(View view, int status, String stoJdoc) {
        setWaitState(view, false);
        
        switch (status) {
            case 1:
                saveSTO(stoJdoc);
                if (stoSaveFailed) {
                    break;
                }
                
                // The OK button's listener calls notifySuccess, the only place that calls
                // completeCallback.onSuccess.
                DialogHelper.showHtmlDialog(
                        getHostActivity(),
                        null,
                        getHostActivity().getLocalizedString(DialogStringIds.dialogTitle),
                        getHostActivity().getLocalizedString(DialogStringIds.okLabel),
                        getHostActivity().getLocalizedString(DialogStringIds.cancelLabel),
                        null,
                        (dialog, which) -> notifySuccess(dialog, which)
                );
        
                break;

            // Any other status only hides the progress bar.
            case 2: /* STO invalid */
            case -1: /* STO does not exist */
                ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.STO_ERROR, "STO retrieve failed");
                break;
        }
    }

    /**
     * The attempt-limit result is reported from the Timer thread, so view and dialog work is
     * posted to the UI thread.
     */
    private void postResult(final View view, final int status, final String stoJdoc) {
        getHostActivity().runOnUiThread(() -> handleResult(view, status, stoJdoc));
    }
    
    /**
     * Looks the bar up in the given root, so callers pass the view inflated in onCreateView.
     */
    private void setWaitState(View view, Boolean waitState) {
        ProgressBar progressBar;
        progressBar = view.findViewById(ProgressBarIds.progressBar);
        logger.info(TAG, "setWaitState: Wait state set to " +  waitState);
        if (waitState) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
    
    private void saveSTO(String responseData) {
        try
        {
            // WRSTO.getSTO and deleteSTO read and remove this same traveller-id key.
            new SecureStore(getHostActivity()).put(travellerId, responseData);
        }
        catch (Exception e)
        {
            Log.e(TAG, "saveSTO failed", e);
            stoSaveFailed = true;
            // The retry button's listener finishes the activity with STO_ERROR rather than
            // retrying.
            DialogHelper.showHtmlDialog(
                    getHostActivity(),
                    null,
                    getHostActivity().getLocalizedString(DialogStringIds.dialogTitle),
                    getHostActivity().getLocalizedString(DialogStringIds.failureMessage),
                    getHostActivity().getLocalizedString(DialogStringIds.retryLabel),
                    null,
                    (dialog, which) -> ActivityResultUtil.finishWithResult(getHostActivity(), WRResult.STO_ERROR, "STO retrieve failed")
            );
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment is popped only when the helper's request code is 600, the same value
        // newInstance stores as the page argument.
        if (getHostActivity().getFragmentHelper().getRequestCode() == 600) {
            getHostActivity().getFragmentHelper().popFragment();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(FragmentLayoutIds.fragmentLayout, parent, false);

        getHostActivity().getResourceManager().styleViewTree((ViewGroup) view);
        // Read before the task is scheduled, because saveSTO uses it as the storage key once
        // status 1 arrives.
        travellerId = getHostActivity().getTravellerId();
        setWaitState(view, true);
        
        try
        {
            final String hashKey = computeStoHash();
            final DownloadCallback callback = (status, sto) -> postResult(view, status, sto);
            final STODownloadTask task = new STODownloadTask(getHostActivity(), hashKey, callback);
            // Poll the service every 5 seconds until the task cancels itself
            new Timer().schedule(task, 0, 5000);
            
        }
        catch (Exception e)
        {
            if (e.getMessage() != null) {
                logger.error(TAG, e.getMessage());
            }
            e.printStackTrace();
            // No click listener is passed and no task was scheduled, so the progress bar stays
            // visible.
            DialogHelper.showHtmlDialog(
                    getHostActivity(),
                    null,
                    getHostActivity().getLocalizedString(DialogStringIds.dialogTitle),
                    getHostActivity().getLocalizedString(DialogStringIds.failureMessage),
                    getHostActivity().getLocalizedString(DialogStringIds.retryLabel),
                    null,
                    null
            );
        }

        return view;
    }

    // region INTERNAL

    private static final String TAG = "STOFragment";
}
// endregion
