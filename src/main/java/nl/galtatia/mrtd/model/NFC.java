/*
 * Collects the measurements of one chip read in a mutable object: timings, NFC types and tag
 * technologies, tag found and lost times, status code counts, performance metrics and the attempts
 * made. The two timestamp lists and the attempt list start empty, and their getters return the
 * live lists, so callers add to them in place; setters replace a list outright. equals and
 * hashCode cover all twelve fields and compare lists element by element, in order.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * How the chip was found and read: timings, tag technologies, traffic and attempts.
 */
public class NFC implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long findTime;
    private NFCPerformanceMetrics nfcPerformanceMetrics;
    /**
     * Boxed, so each type flag can be null as well as true or false.
     */
    private Boolean nfcTypeA;
    private Boolean nfcTypeB;
    private Long readTime;
    /**
     * Two separate lists: nothing pairs a lost time with a found time, so their lengths can
     * differ.
     */
    private List<Long> tagLostTimestamps = new ArrayList<>();
    private List<Long> tagFoundTimestamps = new ArrayList<>();
    /**
     * Unlike the timestamp lists, this one starts null, so readers check for null before using it.
     */
    private List<String> tagTechnology;
    /**
     * A primitive, so it reads false until set and is never null.
     */
    private boolean extendedLengthFallbackTriggered;
    private NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts;
    private List<NFCAttempt> attempts = new ArrayList<>();
    /**
     * A count of its own; nothing here keeps it equal to the size of attempts.
     */
    private Integer readAttempts;

    public Long getFindTime() {
        return findTime;
    }

    public void setFindTime(Long findTime) {
        this.findTime = findTime;
    }

    public NFCPerformanceMetrics getNfcPerformanceMetrics() {
        return nfcPerformanceMetrics;
    }

    public void setNfcPerformanceMetrics(NFCPerformanceMetrics nfcPerformanceMetrics) {
        this.nfcPerformanceMetrics = nfcPerformanceMetrics;
    }

    public Boolean getNFCTypeA() {
        return nfcTypeA;
    }

    public void setNFCTypeA(Boolean nfcTypeA) {
        this.nfcTypeA = nfcTypeA;
    }

    public Boolean getNFCTypeB() {
        return nfcTypeB;
    }

    public void setNFCTypeB(Boolean nfcTypeB) {
        this.nfcTypeB = nfcTypeB;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public List<Long> getTagLostTimestamps() {
        return tagLostTimestamps;
    }

    /**
     * Replaces the list reference; passing null makes getTagLostTimestamps return null afterwards.
     */
    public void setTagLostTimestamps(List<Long> tagLostTimestamps) {
        this.tagLostTimestamps = tagLostTimestamps;
    }

    public List<Long> getTagFoundTimestamps() {
        return tagFoundTimestamps;
    }

    public void setTagFoundTimestamps(List<Long> tagFoundTimestamps) {
        this.tagFoundTimestamps = tagFoundTimestamps;
    }

    public List<String> getTagTechnology() {
        return tagTechnology;
    }

    public void setTagTechnology(List<String> tagTechnology) {
        this.tagTechnology = tagTechnology;
    }

    public boolean isExtendedLengthFallbackTriggered() {
        return extendedLengthFallbackTriggered;
    }

    public void setExtendedLengthFallbackTriggered(boolean extendedLengthFallbackTriggered) {
        this.extendedLengthFallbackTriggered = extendedLengthFallbackTriggered;
    }

    public NFCCommunicationStatusCodeCounts getNfcCommunicationStatusCodeCounts() {
        return nfcCommunicationStatusCodeCounts;
    }

    public void setNfcCommunicationStatusCodeCounts(NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts) {
        this.nfcCommunicationStatusCodeCounts = nfcCommunicationStatusCodeCounts;
    }

    public List<NFCAttempt> getAttempts() {
        return attempts;
    }

    /**
     * Replaces the attempt list; passing null leaves getAttempts returning null instead of an
     * empty list.
     */
    public void setAttempts(List<NFCAttempt> attempts) {
        this.attempts = attempts;
    }

    public Integer getReadAttempts() {
        return readAttempts;
    }

    public void setReadAttempts(Integer readAttempts) {
        this.readAttempts = readAttempts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFC other = (NFC) o;
        // The primitive fallback flag is boxed by Objects.equals, which gives the same result as
        // comparing with ==.
        return Objects.equals(findTime, other.findTime)
                && Objects.equals(nfcPerformanceMetrics, other.nfcPerformanceMetrics)
                && Objects.equals(nfcTypeA, other.nfcTypeA)
                && Objects.equals(nfcTypeB, other.nfcTypeB)
                && Objects.equals(readTime, other.readTime)
                && Objects.equals(tagLostTimestamps, other.tagLostTimestamps)
                && Objects.equals(tagFoundTimestamps, other.tagFoundTimestamps)
                && Objects.equals(tagTechnology, other.tagTechnology)
                && Objects.equals(extendedLengthFallbackTriggered, other.extendedLengthFallbackTriggered)
                && Objects.equals(nfcCommunicationStatusCodeCounts, other.nfcCommunicationStatusCodeCounts)
                && Objects.equals(attempts, other.attempts)
                && Objects.equals(readAttempts, other.readAttempts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(findTime, nfcPerformanceMetrics, nfcTypeA, nfcTypeB, readTime, tagLostTimestamps, tagFoundTimestamps, tagTechnology, extendedLengthFallbackTriggered, nfcCommunicationStatusCodeCounts, attempts, readAttempts);
    }
}
