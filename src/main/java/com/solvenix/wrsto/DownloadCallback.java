/*
 * Receives STODownloadTask's outcome: status 1 with the STO JSON as the second argument, or -1 or
 * 2 with null.
 */
package com.solvenix.wrsto;

/*******************************************************************************
 *    Class: DownloadCallback                                                  *
 */

/**
 *    Callback for STO Download
 *
 ********************************************************************************/

public interface DownloadCallback {
    @SuppressWarnings("unused")
    void onResult(int status, String hash);
}
