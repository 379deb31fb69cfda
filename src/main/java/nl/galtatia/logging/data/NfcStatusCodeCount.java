/*
 * Pairs a status code string with how many times it occurred, for the lists kept by
 * NfcStatusCodeCounts. The create factory filters its input and returns null instead of an object
 * for unusable data, so callers must handle a null result. setCount can later change the count in
 * place.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

public class NfcStatusCodeCount implements Serializable {
    private static final long serialVersionUID = 564965L;
    private int count;
    private String statusCode;

    protected NfcStatusCodeCount(String statusCode, int count) {
        this.statusCode = statusCode;
        this.count = count;
    }

    /**
     * Rejects a null code, a count below 1 and a code that is blank after trimming, returning null
     * in each case; otherwise it stores the trimmed code. For example, create("  ABC ", 2) yields
     * code ABC with count 2, and create("ABC", 0) yields null.
     */
    @SuppressWarnings("unused")
    public static NfcStatusCodeCount create(String statusCode, int count) {
        if (statusCode == null) {
            return null;
        } else if (count < 1) {
            return null;
        }
        String trimmedStatusCode = statusCode.trim();
        if (trimmedStatusCode.isEmpty()) {
            return null;
        }
        return new NfcStatusCodeCount(trimmedStatusCode, count);
    }

    @SuppressWarnings("SameReturnValue")
    protected boolean canEqual(Object other) {
        return other instanceof NfcStatusCodeCount;
    }

    public int getCount() {
        return this.count;
    }

    @SuppressWarnings("unused")
    public String getStatusCode() {
        return this.statusCode;
    }

    /**
     * Writes the count with no range check; the count takes part in equals and hashCode, so
     * changing it changes both.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcStatusCodeCount)) return false;
        final NfcStatusCodeCount other = (NfcStatusCodeCount) obj;
        if (!other.canEqual((Object) this)) return false;
        if (this.getCount() != other.getCount()) return false;
        final Object this$statusCode = this.getStatusCode();
        final Object other$statusCode = other.getStatusCode();
        if (this$statusCode == null ? other$statusCode != null : !this$statusCode.equals(other$statusCode))
            return false;
        return true;
    }

    /**
     * Hash starts from the count and then the code, with multiplier 59 and 43 for a null code.
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getCount();
        final Object $statusCode = this.getStatusCode();
        result = result * PRIME + ($statusCode == null ? 43 : $statusCode.hashCode());
        return result;
    }

    @SuppressWarnings("unused")
    public String toString() {
        return "NFCCommunicationStatusCodeCount(statusCode=" + this.getStatusCode() + ", count=" + this.getCount() + ")";
    }
}
