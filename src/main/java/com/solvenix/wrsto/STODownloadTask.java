/*
 * Polls the STO service for a traveller's STO under a precomputed hash key, as a TimerTask that
 * STOFragment runs repeatedly. Each run sends GetSTO. Status 1 leads to ConfirmSTO, and only a
 * confirmed result reports status 1 with the JSON. Statuses -1 and 2, a failed or erroring
 * confirmation, and the attempt limit report failure. Each reported outcome is followed by finish,
 * which sets the finished flag and cancels the task so no new runs start; later GetSTO responses
 * check that flag and do nothing.
 */
package com.solvenix.wrsto;

import retrofit2.Call;
import retrofit2.Response;

import app.ui2.BaseActivity;

import com.solvenix.wrcore.restapi.ErrorResponse;
import com.solvenix.wrcore.restapi.RestErrorHandler;
import com.solvenix.wrcore.restapi.StoService;
import com.solvenix.wrcore.util.Logger2;

import java.util.TimerTask;

public class STODownloadTask extends TimerTask {
    private final BaseActivity host;
    private final DownloadCallback callback;
    private final String hashKey;
    private final Logger2 log = Logger2.instance;
    private int attempts = 0;
    /**
     * Written by finish and read in the GetSTO success handler; volatile, so a value set on one
     * thread is seen on another.
     */
    private volatile boolean finished = false;

    STODownloadTask(BaseActivity activity, String hash, DownloadCallback cb) {
        host = activity;
        hashKey = hash;
        callback = cb;
    }
    
    /**
     * Second step after a status-1 poll: the STO is reported only if the ConfirmResponse for this
     * hash key has Confirmed set.
     */
    private void confirmSTO(final String hashKey, final String sto_jdoc) {
        StoService.StoClient stoClient = new StoService.StoClient(host, host.getState());
        stoClient.ConfirmSTO(hashKey, new RestErrorHandler(host) {
            @Override
            public void onSuccess(Call method, Response response) {
                super.onSuccess(method, response);
                if (((StoService.ConfirmResponse) response.body()).Confirmed) {
                    callback.onResult(1, sto_jdoc);
                    finish("STO Successfully retrieved.");
                } else {
                    callback.onResult(-1, null);
                    finish("STO confirmation failed");
                }
            }
    
            @Override
            public void reportError(Call method, int errorType, String errorMessage, Throwable e) {
                callback.onResult(-1, null);
                finish(errorMessage);
            }
        });
    }
    
    @Override
    public boolean cancel() {
        return super.cancel();
    }
    
    /**
     * Sets the flag before cancelling because TimerTask.cancel only stops future runs and cannot
     * recall GetSTO requests already sent.
     */
    void finish(String msg) {
        log.debug("STODownloader", "STO Download finished. " + msg);
        finished = true;
        cancel();
    }

    @Override
    public void run() {
        // Counts runs, not responses, so the limit below is reached even if no request is ever
        // answered.
        attempts++;
        log.debug("STODownloader", "Attempt " + attempts + " to download STO...");
        StoService.StoClient stoClient = new StoService.StoClient(host, host.getState());
        stoClient.GetSTO(host.getTravellerId(), hashKey, new RestErrorHandler(host) {
            @Override
            public void reportError(Call method, int errorType, String errorMessage, Throwable e) {

            }

            @Override
            public void onSuccess(Call method, Response response) {
                super.onSuccess(method, response);
                if (finished) {
                    return;
                }

                // Any status other than 1, -1 or 2 falls to default and leaves the task scheduled,
                // so the next run polls again.
                switch (((StoService.StoResult) response.body()).STOStatus) {
                    case 1:
                        confirmSTO(hashKey, ((StoService.StoResult) response.body()).STO);
                        break;

                    case -1:
                        callback.onResult(-1, null);
                        finish("STO does not exist for provided hash key for traveller " + host.getTravellerId());
                        break;

                    case 2:
                        callback.onResult(2, null);
                        finish("STO invalid for traveller " + host.getTravellerId());
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onData(Call method, ErrorResponse response) {
                super.onData(method, response);
                
                // Stops future runs only: finished stays false and the callback is not called.
                STODownloadTask.this.cancel();
            }
        });
        
        // Reached after the request is sent; a late response arriving after status 2 is
        // ignored.
        if (attempts > 24) {
            // With STOFragment's immediate first run and 5-second period, the 25th run, about 120
            // seconds in, reports status 2 and stops polling.
            callback.onResult(2, null);
            finish("STO download cancelling, max attempts to retrieve STO met.");
        }
    }
}
