package app.valvono;

// Static flag, kept outside any instance state.

abstract class ScanFlags {
    /**
     * One process-wide value shared by every caller, not per instance.
     */
    static boolean pending;

    static void setPending(boolean pending) {
        ScanFlags.pending = pending;
    }
}
