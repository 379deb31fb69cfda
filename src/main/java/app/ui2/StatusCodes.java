/*
 * Defines integer state constants for idle, scanning, connecting and ready.
 */
package app.ui2;

public abstract class StatusCodes {
    public static final int STATE_IDLE = 1;
    public static final int STATE_SCANNING = 3;
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_READY = 5;
}
