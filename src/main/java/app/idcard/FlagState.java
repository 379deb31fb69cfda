/*
 * Holds one process-wide switch, off by default, changed through setEnabled.
 */
package app.idcard;

abstract class FlagState {
    static boolean enabled = false;

    static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }
}
