package app.text;

import android.content.Context;

import com.ralnevio.documentreader.api.R;

/**
 * The text shown for a failed chip reading.
 */
public abstract class ErrorMessages {

    public static String getMessage(Context context, int errorCode) {
        return context.getString(R.string.docreader_rfidError, errorCode);
    }
}
