/*
 * Contract of the reader core: initialize with a context, card details and listener, release
 * resources, report whether it is initialized, and expose its processing settings.
 */
package com.ralnevio.documentreader.api;

import android.content.Context;

import callbacks.ActionListener;
import app.card.CardDetails;
import app.scan.ProcessParams;

interface DocumentReaderCore {
    void initialize(Context context, CardDetails info, ActionListener listener);

    void release();

    boolean isInitialized();

    ProcessParams getSettings();
}
