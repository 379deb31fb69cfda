/*
 * An immutable per-phase measurement record of APDU event count, bytes received and sent, a
 * duration, the largest command and response APDU sizes and a reader status string. Values arrive
 * only through create, which forwards them unchanged, so negative or zero numbers and a null
 * status are all kept as given. equals, hashCode and toString read all seven fields.
 * NfcPerformanceMetrics holds up to four of these records and compares them through this equals.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

public class NfcPerformanceMetric implements Serializable {
    private static final long serialVersionUID = 564964L;
    private final int apduEventCount;
    private final int bytesReceived;
    private final int bytesSent;
    private final int duration;
    private final int maxCommandAPDUSize;
    private final int maxResponseAPDUSize;
    private final String readerStatus;

    private NfcPerformanceMetric(int apduEventCount, int bytesReceived, int bytesSent, int duration, int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        this.apduEventCount = apduEventCount;
        this.bytesReceived = bytesReceived;
        this.bytesSent = bytesSent;
        this.duration = duration;
        this.maxCommandAPDUSize = maxCommandAPDUSize;
        this.maxResponseAPDUSize = maxResponseAPDUSize;
        this.readerStatus = readerStatus;
    }

    /**
     * No validation happens here; the arguments go straight to the private constructor.
     */
    @SuppressWarnings("unused")
    public static NfcPerformanceMetric create(int apduEventCount, int bytesReceived, int bytesSent, int duration, int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        return new NfcPerformanceMetric(apduEventCount, bytesReceived, bytesSent, duration, maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
    }

    /**
     * equals calls this on the other object so a subclass that overrides it can refuse to match a
     * plain instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NfcPerformanceMetric;
    }

    /**
     * The six int fields are compared with !=, and only readerStatus needs a null-aware check; the
     * first difference returns false.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcPerformanceMetric)) return false;
        final NfcPerformanceMetric other = (NfcPerformanceMetric) obj;
        if (!other.canEqual((Object) this)) return false;
        if (this.apduEventCount != other.apduEventCount) return false;
        if (this.bytesReceived != other.bytesReceived) return false;
        if (this.bytesSent != other.bytesSent) return false;
        if (this.duration != other.duration) return false;
        if (this.maxCommandAPDUSize != other.maxCommandAPDUSize) return false;
        if (this.maxResponseAPDUSize != other.maxResponseAPDUSize) return false;
        final Object this$readerStatus = this.readerStatus;
        final Object other$readerStatus = other.readerStatus;
        if (this$readerStatus == null ? other$readerStatus != null : !this$readerStatus.equals(other$readerStatus))
            return false;
        return true;
    }

    /**
     * Adds each int directly after multiplying by 59, so the value wraps on overflow. With all six
     * ints zero the running value goes 59, 3481, 205379, 12117361, 714924299 and then wraps to
     * -769139319, before readerStatus adds its term (43 if null).
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.apduEventCount;
        result = result * PRIME + this.bytesReceived;
        result = result * PRIME + this.bytesSent;
        result = result * PRIME + this.duration;
        result = result * PRIME + this.maxCommandAPDUSize;
        result = result * PRIME + this.maxResponseAPDUSize;
        final Object $readerStatus = this.readerStatus;
        result = result * PRIME + ($readerStatus == null ? 43 : $readerStatus.hashCode());
        return result;
    }

    @SuppressWarnings("unused")
    public String toString() {
        return "NFCPerformanceMetric(apduEventCount=" + this.apduEventCount + ", bytesReceived=" + this.bytesReceived + ", bytesSent=" + this.bytesSent + ", duration=" + this.duration + ", maxCommandAPDUSize=" + this.maxCommandAPDUSize + ", maxResponseAPDUSize=" + this.maxResponseAPDUSize + ", readerStatus=" + this.readerStatus + ")";
    }
}
