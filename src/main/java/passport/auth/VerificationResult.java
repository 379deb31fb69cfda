/*
 * Holds one step's statistics: three timestamps, a count, flags, a mask, counted entries and the
 * read state. equals and hashCode cover all eight fields, so separately built results compare
 * equal when every value matches.
 */
package passport.auth;

import java.util.Collections;
import java.util.List;

public class VerificationResult {

    private final long startTime;
    private final long endTime;
    private final long creationTime;
    private final int count;
    private final int flags;
    private final int mask;
    private final List entries;
    private final ReadState state;

    public VerificationResult(long startTime, long endTime, long creationTime, int count, int flags, int mask, List entries, ReadState state) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.creationTime = creationTime;
        this.count = count;
        this.flags = flags;
        this.mask = mask;
        // The list is wrapped in an unmodifiable view, so callers cannot change it through
        // getEntries, but later changes to the list passed in still show through. Null stays null.
        this.entries = entries == null ? null : Collections.unmodifiableList(entries);
        this.state = state;
    }

    public int getCount2() {
        return count;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else if (this.getClass() != object.getClass()) {
            return false;
        } else {
            VerificationResult other = (VerificationResult) object;
            if (this.count != other.count) {
                return false;
            } else if (this.creationTime != other.creationTime) {
                return false;
            } else if (this.endTime != other.endTime) {
                return false;
            } else if (this.startTime != other.startTime) {
                return false;
            } else if (this.flags != other.flags) {
                return false;
            } else if (this.mask != other.mask) {
                return false;
            } else if (this.state != other.state) {
                // The read state is compared by reference, and ReadState.equals is not used.
                return false;
            } else {
                // Entries match when both are null or their lists are equal element by element.
                if (this.entries == null) {
                    if (other.entries != null) {
                        return false;
                    }
                } else if (!this.entries.equals(other.entries)) {
                    return false;
                }

                return true;
            }
        }
    }

    public int getMask() {
        return this.mask;
    }

    public ReadState getState() {
        return this.state;
    }

    public List<Counts> getEntries() {
        return this.entries;
    }

    @Override
    public int hashCode() {
        // Folds each field into a running value with multiplier 31, using the same fields as
        // equals. Each long is reduced to an int by xoring its high and low halves. With count 0,
        // the first step gives 31 * 31 = 961, and the folded creation time is then added without
        // another multiplication.
        int result = 31;
        int result2 = result + this.count;
        result = 31 * result2;
        long temp = this.creationTime;
        result = result + (int)(temp ^ temp >>> 32);
        temp = this.endTime;
        result = result * 31 + (int)(temp ^ temp >>> 32);
        temp = this.startTime;
        result = result * 31 + (int)(temp ^ temp >>> 32);
        result = result * 31 + this.flags;
        result = result * 31 + this.mask;
        result = result * 31 + (this.state == null ? 0 : this.state.hashCode());
        result = result * 31 + (this.entries == null ? 0 : this.entries.hashCode());
        return result;
    }

    /**
     * One counted entry, pairing a short value with an int count.
     */
    public interface Counts {
        short getShortValue();

        int getCount();
    }
}
