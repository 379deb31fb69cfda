package passport;

import android.os.SystemClock;

/**
 * Time stamps on the device's monotonic clock, for the find and read times of a chip read.
 */
public final class Clock {

    private Clock() {
    }

    public static StartTime now() {
        return new StartTime(SystemClock.elapsedRealtime());
    }

    /**
     * One moment, in milliseconds since boot.
     */
    public static final class StartTime {

        private final long millis;

        private StartTime(long millis) {
            this.millis = millis;
        }

        /**
         * Milliseconds from the earlier moment to this one.
         */
        public long elapsedSince(StartTime earlier) {
            return millis - earlier.millis;
        }
    }
}
