/*
 * Records the APDU traffic of one read phase: event count, bytes in each direction, duration, the
 * largest command and response APDU sizes, and a reader status text. An instance comes either from
 * the no-arg constructor with every field null, filled by setters, or from of(), which sets all
 * seven fields at once. Equality and hashing compare all seven fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * APDU traffic of one phase of a chip read.
 */
public class NFCPerformanceMetric implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integers, so a figure can be absent. Only of() guarantees that the six numeric fields
     * are non-null. Unboxing a getter result on a setter-built instance can throw a
     * NullPointerException.
     */
    private Integer apduEventCount;
    private Integer bytesReceived;
    private Integer bytesSent;
    private Integer duration;
    private Integer maxCommandAPDUSize;
    private Integer maxResponseAPDUSize;
    private String readerStatus;

    /**
     * Takes primitive ints and autoboxes them, so none of the six numbers can be null here.
     * readerStatus is stored as given and may be null. For example, of(12, 2048, 300, 450, 261,
     * 1024, null) yields a metric whose getApduEventCount() returns 12 and whose getReaderStatus()
     * returns null.
     */
    public static NFCPerformanceMetric of(int apduEventCount, int bytesReceived, int bytesSent, int duration,
            int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus) {
        NFCPerformanceMetric metric = new NFCPerformanceMetric();
        metric.apduEventCount = apduEventCount;
        metric.bytesReceived = bytesReceived;
        metric.bytesSent = bytesSent;
        metric.duration = duration;
        metric.maxCommandAPDUSize = maxCommandAPDUSize;
        metric.maxResponseAPDUSize = maxResponseAPDUSize;
        metric.readerStatus = readerStatus;
        return metric;
    }

    public Integer getApduEventCount() {
        return apduEventCount;
    }

    public void setApduEventCount(Integer apduEventCount) {
        this.apduEventCount = apduEventCount;
    }

    public Integer getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(Integer bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public Integer getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(Integer bytesSent) {
        this.bytesSent = bytesSent;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getMaxCommandAPDUSize() {
        return maxCommandAPDUSize;
    }

    public void setMaxCommandAPDUSize(Integer maxCommandAPDUSize) {
        this.maxCommandAPDUSize = maxCommandAPDUSize;
    }

    public Integer getMaxResponseAPDUSize() {
        return maxResponseAPDUSize;
    }

    public void setMaxResponseAPDUSize(Integer maxResponseAPDUSize) {
        this.maxResponseAPDUSize = maxResponseAPDUSize;
    }

    public String getReaderStatus() {
        return readerStatus;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }

    /**
     * Compares field by field and also requires the exact same class, so a subclass instance never
     * equals a plain one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFCPerformanceMetric other = (NFCPerformanceMetric) o;
        return Objects.equals(apduEventCount, other.apduEventCount)
                && Objects.equals(bytesReceived, other.bytesReceived)
                && Objects.equals(bytesSent, other.bytesSent)
                && Objects.equals(duration, other.duration)
                && Objects.equals(maxCommandAPDUSize, other.maxCommandAPDUSize)
                && Objects.equals(maxResponseAPDUSize, other.maxResponseAPDUSize)
                && Objects.equals(readerStatus, other.readerStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(apduEventCount, bytesReceived, bytesSent, duration, maxCommandAPDUSize, maxResponseAPDUSize, readerStatus);
    }
}
