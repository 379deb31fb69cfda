package com.ralnevio.documentreader.api.internal.utils;

import android.view.View;

/**
 * View helpers of the scan overlay.
 */
public abstract class ViewUtils {

    /**
     * Measures the view at its wanted size, so its measured width and height can be read before
     * layout.
     */
    public static void measureView(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
    }
}
