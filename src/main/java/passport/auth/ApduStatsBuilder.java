/*
 * Collects statistics over a stream of card command/response events and packs them into a
 * VerificationResult. Each record call adds one event's command and response sizes to running
 * totals and maxima, and it extends a run-length list of response status words. build then takes
 * those values, the elapsed time and the card channel given to withCardChannel. The builder is
 * mutable and nothing in it locks.
 */
package passport.auth;

import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.APDUEvent;
import org.jmrtd.WrappedAPDUEvent;
import net.sf.scuba.smartcards.ResponseAPDU;

class ApduStatsBuilder {
    private ReadState cardChannel;
    /**
     * Set at construction, so every build call measures elapsed time from when the builder was
     * created, not from the first recorded event.
     */
    private final long startTime = System.currentTimeMillis();
    private long totalCommandBytes = 0L;
    private long totalResponseBytes = 0L;
    private int apduCount = 0;
    private int maxCommandLength = 0;
    private int maxResponseLength = 0;
    /**
     * Run-length list of StatusWordCount entries in arrival order, where only consecutive repeats
     * merge. For status words 9000, 9000, 6A82, 9000 it holds [9000 x 2, 6A82 x 1, 9000 x 1].
     */
    private final List statusWordCounts = new ArrayList();

    public VerificationResult build() {
        return new VerificationResult(System.currentTimeMillis() - this.startTime, this.totalCommandBytes, this.totalResponseBytes, this.apduCount, this.maxCommandLength, this.maxResponseLength, this.statusWordCounts, this.cardChannel);
    }

    public ApduStatsBuilder withCardChannel(ReadState cardChannel) {
        this.cardChannel = cardChannel;
        return this;
    }

    /**
     * Null events and WrappedAPDUEvent instances return early and leave every counter unchanged.
     * Any other event must carry both a command and a response APDU, because both are
     * dereferenced.
     */
    public ApduStatsBuilder record(APDUEvent entry) {
        if (entry == null) {
            return this;
        }

        if (entry instanceof WrappedAPDUEvent) {
            return this;
        }

        ++this.apduCount;
        int cmdLength = entry.getCommandAPDU().getBytes().length;
        this.totalCommandBytes += (long)cmdLength;
        boolean maybeModified = cmdLength > this.maxCommandLength;

        if (maybeModified) {
            this.maxCommandLength = cmdLength;
        }

        ResponseAPDU apdu = entry.getResponseAPDU();
        int responseLength = apdu.getBytes().length;
        this.totalResponseBytes += (long)responseLength;
        if (responseLength > this.maxResponseLength) {
            this.maxResponseLength = responseLength;
        }

        // Narrowed to short, so words from 0x8000 upward become negative; toString masks them back
        // before printing.
        short statusWord = (short) apdu.getSW();
        // Only the last entry is compared, which keeps the list run-length encoded rather than a
        // tally per distinct word.
        if (this.statusWordCounts.isEmpty()) {
            this.statusWordCounts.add(new StatusWordCount(statusWord));
        } else {
            Object currentCount = this.statusWordCounts.get(this.statusWordCounts.size() - 1);
            StatusWordCount counts = (StatusWordCount)currentCount;
            if (counts.getShortValue() == statusWord) {
                counts.increment();
            } else {
                this.statusWordCounts.add(new StatusWordCount(statusWord));
            }
        }
        return this;
    }

    private static class StatusWordCount implements VerificationResult.Counts {
        private final short statusWord;
        private int count;

        StatusWordCount(short statusWord) {
            this(statusWord, 1);
        }

        StatusWordCount(short statusWord, int count) {
            this.statusWord = statusWord;
            this.count = count;
        }

        @Override
        public short getShortValue() {
            return this.statusWord;
        }

        void increment() {
            ++this.count;
        }

        /**
         * Equality and hashCode cover both the status word and the mutable count, so an entry's
         * equality changes after each increment.
         */
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null) {
                return false;
            } else if (this.getClass() != o.getClass()) {
                return false;
            } else {
                StatusWordCount that = (StatusWordCount)o;
                if (this.count != that.count) {
                    return false;
                } else {
                    return this.statusWord == that.statusWord;
                }
            }
        }

        public int getCount() {
            return this.count;
        }

        public int hashCode() {
            int result = 1;
            result = 31 * result + this.count;
            result = 31 * result + this.statusWord;
            return result;
        }

        public String toString() {
            // Masking with 0xFFFF undoes sign extension, so status word 0x9000, stored as -28672,
            // prints as "9000 x 3" after three consecutive hits.
            return Integer.toHexString(this.statusWord & '\uffff').toUpperCase() + " x " + this.count;
        }
    }
}
