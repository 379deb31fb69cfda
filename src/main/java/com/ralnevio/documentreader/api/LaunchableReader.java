package com.ralnevio.documentreader.api;

import android.content.Context;

import app.card.CardDetails;

import callbacks.ActionListener;

public abstract class LaunchableReader extends BaseDocumentReader {

    /**
     * Builds CardDetails from the scenario already set in the processing parameters, with the
     * camera id as the page index, and hands them to showScanner.
     */
    public void launch(Context context, int cameraId, ActionListener listener) {
        showScanner(
                context,
                new CardDetails.Builder(getProcessParams().getScenario())
                        .setPageIndex(cameraId)
                        .build(),
                listener
        );
    }
}
