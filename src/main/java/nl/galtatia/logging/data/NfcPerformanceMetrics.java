/*
 * A mutable holder of up to four NfcPerformanceMetric values in the slots accessControl,
 * ldsBuffering, verification and document, each null until its setter is called. Only setters are
 * exposed. The values are read back through equals, hashCode and toString, which NfcLog folds into
 * its own comparison, hash and printout. Setting a slot to null is allowed and returns it to the
 * unset state.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

public class NfcPerformanceMetrics implements Serializable {
    private static final long serialVersionUID = 156973L;
    private NfcPerformanceMetric accessControl;
    private NfcPerformanceMetric ldsBuffering;
    private NfcPerformanceMetric verification;
    private NfcPerformanceMetric document;

    /**
     * equals calls this on the other object so a subclass that overrides it can refuse to match a
     * plain instance.
     */
    protected boolean canEqual(Object other) {
        return other instanceof NfcPerformanceMetrics;
    }

    /**
     * Stores the given metric reference as is; null clears the slot.
     */
    public void setAccessControl(NfcPerformanceMetric accessControl) {
        this.accessControl = accessControl;
    }

    public void setDocument(NfcPerformanceMetric document) {
        this.document = document;
    }

    public void setLdsBuffering(NfcPerformanceMetric ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    public void setVerification(NfcPerformanceMetric verification) {
        this.verification = verification;
    }

    /**
     * Compares the four slots in declaration order, treating two null slots as equal and otherwise
     * delegating to NfcPerformanceMetric.equals. Holders whose slots contain equal metrics are
     * therefore equal even when the metric objects are distinct.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcPerformanceMetrics)) return false;
        final NfcPerformanceMetrics other = (NfcPerformanceMetrics) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$accessControl = this.accessControl;
        final Object other$accessControl = other.accessControl;
        if (this$accessControl == null ? other$accessControl != null : !this$accessControl.equals(other$accessControl))
            return false;
        final Object this$ldsBuffering = this.ldsBuffering;
        final Object other$ldsBuffering = other.ldsBuffering;
        if (this$ldsBuffering == null ? other$ldsBuffering != null : !this$ldsBuffering.equals(other$ldsBuffering))
            return false;
        final Object this$verification = this.verification;
        final Object other$verification = other.verification;
        if (this$verification == null ? other$verification != null : !this$verification.equals(other$verification))
            return false;
        final Object this$document = this.document;
        final Object other$document = other.document;
        if (this$document == null ? other$document != null : !this$document.equals(other$document)) return false;
        return true;
    }

    /**
     * Uses 43 for each empty slot, so a holder with nothing set hashes to 21100921, the same value
     * as an NfcAttempt with all fields null.
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $accessControl = this.accessControl;
        result = result * PRIME + ($accessControl == null ? 43 : $accessControl.hashCode());
        final Object $ldsBuffering = this.ldsBuffering;
        result = result * PRIME + ($ldsBuffering == null ? 43 : $ldsBuffering.hashCode());
        final Object $verification = this.verification;
        result = result * PRIME + ($verification == null ? 43 : $verification.hashCode());
        final Object $document = this.document;
        result = result * PRIME + ($document == null ? 43 : $document.hashCode());
        return result;
    }

    /**
     * Each slot prints through NfcPerformanceMetric.toString, or as null when unset.
     */
    @SuppressWarnings("unused")
    public String toString() {
        return "NFCPerformanceMetrics(accessControl=" + this.accessControl + ", ldsBuffering=" + this.ldsBuffering + ", verification=" + this.verification + ", document=" + this.document + ")";
    }
}
