/*
 * A mutable, serializable aggregate for one NFC session log, holding a list of NfcAttempt entries,
 * per-phase NfcPerformanceMetrics and NfcStatusCodeCounts, tag found and lost timestamp arrays and
 * technology strings. It also keeps counters, timing values, battery and power-mode readings and a
 * raw byte trace. Callers fill it field by field through setters, and the getters return the
 * stored objects and arrays themselves, so changes made through them show up in this log. equals
 * and hashCode cover every instance field, comparing arrays by content and delegating to the
 * nested types' own equality. toString renders the whole tree for logging.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NfcLog implements Serializable {
    private static final long serialVersionUID = 124355L;
    /**
     * Starts as an empty list, so a new log's attempts equal another new log's instead of being
     * null; setAttempts may replace it, even with null, which equals, hashCode and toString each
     * handle.
     */
    private List<NfcAttempt> attempts = new ArrayList<>();
    /**
     * Set only as whole arrays: the setters keep the caller's array reference, so later writes
     * into that array change this log, its equality and its hash.
     */
    private long[] tagLostTimestamps;
    private String[] tagTechnology;
    private Integer readAttempts;
    private Integer resumeAttempts;
    private Long findTime;
    /**
     * Created eagerly, unlike the status code counts below, which stay null until
     * setNfcCommunicationStatusCodeCounts is called.
     */
    private NfcPerformanceMetrics nfcPerformanceMetrics = new NfcPerformanceMetrics();
    private NfcStatusCodeCounts nfcCommunicationStatusCodeCounts;
    private Boolean NFCTypeA;
    private Boolean NFCTypeB;
    private Long readTime;
    private long[] tagFoundTimestamps;
    /**
     * Primitive, so it defaults to false, and it is the only non-array field that equals compares
     * with != instead of a null-aware equals.
     */
    private boolean extendedLengthFallbackTriggered;
    private Boolean batterySavingOrLowPowerMode;
    private Float batteryLevel;
    private Boolean nfcServiceAbnormalPatternDetected;
    /**
     * Raw trace bytes: equality and hashing use the byte contents, and toString prints them as a
     * signed decimal list such as [1, -2, 3].
     */
    private byte[] nfcTraceLog;

    public void setTagLostTimestamps(long[] tagLostTimestamps) {
        this.tagLostTimestamps = tagLostTimestamps;
    }

    public void setTagTechnology(String[] tagTechnology) {
        this.tagTechnology = tagTechnology;
    }

    protected boolean canEqual(Object other) {
        return other instanceof NfcLog;
    }

    /**
     * Returns the stored list itself, so adding to it adds to this log; the return type is a raw
     * List, so elements come back as Object.
     */
    @SuppressWarnings("unused")
    public List getAttempts() {
        return this.attempts;
    }

    @SuppressWarnings("unused")
    public NfcStatusCodeCounts getNfcCommunicationStatusCodeCounts() {
        return nfcCommunicationStatusCodeCounts;
    }

    @SuppressWarnings("unused")
    public NfcPerformanceMetrics getNfcPerformanceMetrics() {
        return nfcPerformanceMetrics;
    }

    @SuppressWarnings("unused")
    public long[] getTagFoundTimestamps() {
        return tagFoundTimestamps;
    }

    /**
     * Checks the primitive flag first, then the boxed scalars, then the nested objects, then the
     * arrays; the order only decides how soon a mismatch is found, not the result.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcLog)) return false;
        final NfcLog other = (NfcLog) obj;
        // other.canEqual(this) lets a subclass that overrides canEqual reject a plain NfcLog,
        // which keeps the comparison symmetric.
        if (!other.canEqual((Object) this)) return false;
        if (this.extendedLengthFallbackTriggered != other.extendedLengthFallbackTriggered) return false;
        final Object this$readAttempts = this.readAttempts;
        final Object other$readAttempts = other.readAttempts;
        if (this$readAttempts == null ? other$readAttempts != null : !this$readAttempts.equals(other$readAttempts))
            return false;
        final Object this$resumeAttempts = this.resumeAttempts;
        final Object other$resumeAttempts = other.resumeAttempts;
        if (this$resumeAttempts == null ? other$resumeAttempts != null : !this$resumeAttempts.equals(other$resumeAttempts))
            return false;
        final Object this$findTime = this.findTime;
        final Object other$findTime = other.findTime;
        if (this$findTime == null ? other$findTime != null : !this$findTime.equals(other$findTime)) return false;
        final Object this$NFCTypeA = this.NFCTypeA;
        final Object other$NFCTypeA = other.NFCTypeA;
        if (this$NFCTypeA == null ? other$NFCTypeA != null : !this$NFCTypeA.equals(other$NFCTypeA)) return false;
        final Object this$NFCTypeB = this.NFCTypeB;
        final Object other$NFCTypeB = other.NFCTypeB;
        if (this$NFCTypeB == null ? other$NFCTypeB != null : !this$NFCTypeB.equals(other$NFCTypeB)) return false;
        final Object this$readTime = this.readTime;
        final Object other$readTime = other.readTime;
        if (this$readTime == null ? other$readTime != null : !this$readTime.equals(other$readTime)) return false;
        final Object this$batterySavingOrLowPowerMode = this.batterySavingOrLowPowerMode;
        final Object other$batterySavingOrLowPowerMode = other.batterySavingOrLowPowerMode;
        if (this$batterySavingOrLowPowerMode == null ? other$batterySavingOrLowPowerMode != null : !this$batterySavingOrLowPowerMode.equals(other$batterySavingOrLowPowerMode))
            return false;
        final Object this$batteryLevel = this.batteryLevel;
        final Object other$batteryLevel = other.batteryLevel;
        if (this$batteryLevel == null ? other$batteryLevel != null : !this$batteryLevel.equals(other$batteryLevel))
            return false;
        final Object this$nfcServiceAbnormalPatternDetected = this.nfcServiceAbnormalPatternDetected;
        final Object other$nfcServiceAbnormalPatternDetected = other.nfcServiceAbnormalPatternDetected;
        if (this$nfcServiceAbnormalPatternDetected == null ? other$nfcServiceAbnormalPatternDetected != null : !this$nfcServiceAbnormalPatternDetected.equals(other$nfcServiceAbnormalPatternDetected))
            return false;
        // Attempt lists compare with List.equals, so the same attempts in a different order make
        // the logs unequal.
        final Object this$attempts = this.getAttempts();
        final Object other$attempts = other.getAttempts();
        if (this$attempts == null ? other$attempts != null : !this$attempts.equals(other$attempts)) return false;
        final Object this$nfcPerformanceMetrics = this.getNfcPerformanceMetrics();
        final Object other$nfcPerformanceMetrics = other.getNfcPerformanceMetrics();
        if (this$nfcPerformanceMetrics == null ? other$nfcPerformanceMetrics != null : !this$nfcPerformanceMetrics.equals(other$nfcPerformanceMetrics))
            return false;
        final Object this$nfcCommunicationStatusCodeCounts = this.getNfcCommunicationStatusCodeCounts();
        final Object other$nfcCommunicationStatusCodeCounts = other.getNfcCommunicationStatusCodeCounts();
        if (this$nfcCommunicationStatusCodeCounts == null ? other$nfcCommunicationStatusCodeCounts != null : !this$nfcCommunicationStatusCodeCounts.equals(other$nfcCommunicationStatusCodeCounts))
            return false;
        // Arrays.equals compares contents, so two logs holding distinct arrays with the same
        // timestamps are equal; a null array equals only another null.
        if (!java.util.Arrays.equals(this.getTagFoundTimestamps(), other.getTagFoundTimestamps()))
            return false;
        if (!java.util.Arrays.equals(this.getTagLostTimestamps(), other.getTagLostTimestamps()))
            return false;
        // deepEquals compares the technology strings element by element, with a null entry
        // matching only a null entry.
        if (!java.util.Arrays.deepEquals(this.tagTechnology, other.tagTechnology)) return false;
        if (!java.util.Arrays.equals(this.nfcTraceLog, other.nfcTraceLog)) return false;
        return true;
    }

    @SuppressWarnings("unused")
    public long[] getTagLostTimestamps() {
        return tagLostTimestamps;
    }

    /**
     * Stores the given list reference without copying it; null is allowed and is compared and
     * printed as null.
     */
    public void setAttempts(List attempts) {
        this.attempts = attempts;
    }

    public void setBatteryLevel(Float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * Mixes in every field that equals compares, in the same order, with multiplier 59 and 43 for
     * a null object; a null array adds its Arrays hash of 0. Mutable fields and the stored arrays
     * feed in, so changing a log after putting it in a hash-based set or map changes its hash, and
     * the log is no longer found there.
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The boolean adds 79 for true and 97 for false, so a new log starts at 1*59+97 = 156
        // before the next field is folded in.
        result = result * PRIME + (this.extendedLengthFallbackTriggered ? 79 : 97);
        final Object $readAttempts = this.readAttempts;
        result = result * PRIME + ($readAttempts == null ? 43 : $readAttempts.hashCode());
        final Object $resumeAttempts = this.resumeAttempts;
        result = result * PRIME + ($resumeAttempts == null ? 43 : $resumeAttempts.hashCode());
        final Object $findTime = this.findTime;
        result = result * PRIME + ($findTime == null ? 43 : $findTime.hashCode());
        final Object $NFCTypeA = this.NFCTypeA;
        result = result * PRIME + ($NFCTypeA == null ? 43 : $NFCTypeA.hashCode());
        final Object $NFCTypeB = this.NFCTypeB;
        result = result * PRIME + ($NFCTypeB == null ? 43 : $NFCTypeB.hashCode());
        final Object $readTime = this.readTime;
        result = result * PRIME + ($readTime == null ? 43 : $readTime.hashCode());
        final Object $batterySavingOrLowPowerMode = this.batterySavingOrLowPowerMode;
        result = result * PRIME + ($batterySavingOrLowPowerMode == null ? 43 : $batterySavingOrLowPowerMode.hashCode());
        final Object $batteryLevel = this.batteryLevel;
        result = result * PRIME + ($batteryLevel == null ? 43 : $batteryLevel.hashCode());
        final Object $nfcServiceAbnormalPatternDetected = this.nfcServiceAbnormalPatternDetected;
        result = result * PRIME + ($nfcServiceAbnormalPatternDetected == null ? 43 : $nfcServiceAbnormalPatternDetected.hashCode());
        final Object $attempts = this.getAttempts();
        result = result * PRIME + ($attempts == null ? 43 : $attempts.hashCode());
        final Object $nfcPerformanceMetrics = this.getNfcPerformanceMetrics();
        result = result * PRIME + ($nfcPerformanceMetrics == null ? 43 : $nfcPerformanceMetrics.hashCode());
        final Object $nfcCommunicationStatusCodeCounts = this.getNfcCommunicationStatusCodeCounts();
        result = result * PRIME + ($nfcCommunicationStatusCodeCounts == null ? 43 : $nfcCommunicationStatusCodeCounts.hashCode());
        // Arrays.hashCode hashes the timestamp contents, which keeps the hash consistent with the
        // content-based Arrays.equals above.
        result = result * PRIME + java.util.Arrays.hashCode(this.getTagFoundTimestamps());
        result = result * PRIME + java.util.Arrays.hashCode(this.getTagLostTimestamps());
        result = result * PRIME + java.util.Arrays.deepHashCode(this.tagTechnology);
        result = result * PRIME + java.util.Arrays.hashCode(this.nfcTraceLog);
        return result;
    }

    @SuppressWarnings("unused")
    public void setBatterySavingOrLowPowerMode(Boolean batterySavingOrLowPowerMode) {
        this.batterySavingOrLowPowerMode = batterySavingOrLowPowerMode;
    }

    @SuppressWarnings("unused")
    public void setExtendedLengthFallbackTriggered(boolean extendedLengthFallbackTriggered) {
        this.extendedLengthFallbackTriggered = extendedLengthFallbackTriggered;
    }

    public void setFindTime(Long findTime) {
        this.findTime = findTime;
    }

    public void setNFCTypeA(Boolean NFCTypeA) {
        this.NFCTypeA = NFCTypeA;
    }

    public void setNFCTypeB(Boolean NFCTypeB) {
        this.NFCTypeB = NFCTypeB;
    }

    /**
     * Accepts null, which returns the log to its default state of having no status code counts.
     */
    public void setNfcCommunicationStatusCodeCounts(NfcStatusCodeCounts nfcCommunicationStatusCodeCounts) {
        this.nfcCommunicationStatusCodeCounts = nfcCommunicationStatusCodeCounts;
    }

    public void setNfcPerformanceMetrics(NfcPerformanceMetrics nfcPerformanceMetrics) {
        this.nfcPerformanceMetrics = nfcPerformanceMetrics;
    }

    public void setNfcServiceAbnormalPatternDetected(Boolean nfcServiceAbnormalPatternDetected) {
        this.nfcServiceAbnormalPatternDetected = nfcServiceAbnormalPatternDetected;
    }

    public void setReadAttempts(Integer readAttempts) {
        this.readAttempts = readAttempts;
    }

    /**
     * Renders the full tree: nested objects use their own toString, and arrays go through
     * Arrays.toString or deepToString so their elements print instead of an identity string. Null
     * fields print as null, and every trace byte is printed, which can make the string long.
     */
    public String toString() {
        // @formatter:off
        return "NFC(readAttempts=" + this.readAttempts
                + ", attempts=" + this.getAttempts()
                + ", resumeAttempts=" + this.resumeAttempts
                + ", findTime=" + this.findTime
                + ", nfcPerformanceMetrics=" + this.getNfcPerformanceMetrics()
                + ", nfcCommunicationStatusCodeCounts=" + this.getNfcCommunicationStatusCodeCounts()
                + ", NFCTypeA=" + this.NFCTypeA
                + ", NFCTypeB=" + this.NFCTypeB
                + ", readTime=" + this.readTime
                + ", tagFoundTimestamps=" + java.util.Arrays.toString(getTagFoundTimestamps())
                + ", tagLostTimestamps=" + java.util.Arrays.toString(this.getTagLostTimestamps())
                + ", tagTechnology=" + java.util.Arrays.deepToString(this.tagTechnology)
                + ", extendedLengthFallbackTriggered=" + this.extendedLengthFallbackTriggered
                + ", batterySavingOrLowPowerMode=" + this.batterySavingOrLowPowerMode
                + ", batteryLevel=" + this.batteryLevel
                + ", nfcServiceAbnormalPatternDetected=" + this.nfcServiceAbnormalPatternDetected
                + ", nfcTraceLog=" + java.util.Arrays.toString(this.nfcTraceLog) + ")";
        // @formatter:on
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public void setResumeAttempts(Integer resumeAttempts) {
        this.resumeAttempts = resumeAttempts;
    }

    public void setTagFoundTimestamps(long[] tagFoundTimestamps) {
        this.tagFoundTimestamps = tagFoundTimestamps;
    }
}
