package com.ralnevio.documentreader.api;

/**
 * Switches of the chip-reading screen.
 */
abstract class SdkFlags {
    /**
     * Set while the reading's timeout message is shown; a failed reading is then tried again.
     */
    static boolean isTimeoutShown;
}
