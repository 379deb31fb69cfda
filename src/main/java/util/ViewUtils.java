/*
 * Converts dp to whole pixels with the context's display density, rounded to nearest: 10 dp at
 * density 1.5 gives 15 px.
 */
package util;

import android.content.Context;
import android.util.TypedValue;

public abstract class ViewUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
