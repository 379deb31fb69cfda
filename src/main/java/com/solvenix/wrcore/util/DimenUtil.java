package com.solvenix.wrcore.util;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtil {
    /**
     * Converts density-independent pixels to whole pixels for the context's display.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
