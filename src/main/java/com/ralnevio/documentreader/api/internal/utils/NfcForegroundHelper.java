package com.ralnevio.documentreader.api.internal.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * Gives the chip-reading screen first claim on a chip held to the phone while it is in front.
 */
public abstract class NfcForegroundHelper {

    public static void enableForeground(Activity activity, NfcAdapter adapter) {
        if (adapter == null) {
            return;
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        adapter.enableForegroundDispatch(activity, pending, null, null);
    }

    public static void disableForeground(Activity activity, NfcAdapter adapter) {
        if (adapter != null) {
            adapter.disableForegroundDispatch(activity);
        }
    }

    /**
     * Whether a reading that ended with this code is tried again. This build knows no chip error
     * after which a new try helps, so every failed reading ends.
     */
    public static boolean shouldRetry(int errorCode) {
        return false;
    }
}
