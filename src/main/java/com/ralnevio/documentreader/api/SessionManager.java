package com.ralnevio.documentreader.api;

/**
 * The chip-reading session kept between readings (the key-management state from the core).
 */
final class SessionManager {
    private static final SessionManager instance = new SessionManager();

    static SessionManager getInstance() {
        return instance;
    }

    void clear() {
        NfcState.nfcSession = null;
    }
}
