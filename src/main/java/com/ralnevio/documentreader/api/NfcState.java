/*
 * Process-wide static NFC flags and an optional session record, shared without an instance.
 */
package com.ralnevio.documentreader.api;

/**
 * Static NFC state
 */
abstract class NfcState {
    static boolean nfcEnabled;
    static boolean nfcAdapterAvailable;
    static NfcSession nfcSession;

    static class NfcSession {
        int timeout;
        boolean active;
        int attempt;

    }
}
