/*
 * Reports the device's NFC state, either through a listener callback or as a simple availability
 * check.
 */
package com.solvenix.wrcore.util;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;

public abstract class NfcUtil {
    public interface NfcStateListener extends Cloneable {
        void onNfcEnabled();
        void onNfcDisabled();
        void onNfcUnavailable();
    }

    /**
     * Calls exactly one listener method synchronously. It reports unavailable when there is no NFC
     * service or no default adapter; otherwise it reports enabled or disabled from the adapter's
     * current setting.
     */
    public static void checkNfcState(Context context, NfcStateListener listener) {
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        if (manager == null) {
            listener.onNfcUnavailable();
            return;
        }

        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter == null) {
            listener.onNfcUnavailable();
            return;
        }

        if (adapter.isEnabled()) {
            listener.onNfcEnabled();
        } else {
            listener.onNfcDisabled();
        }
    }

    /**
     * Checks only for the system service, not for an adapter.
     */
    public static boolean isNfcAvailable(Context context) {
        NfcManager manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        return manager != null;
    }
}
