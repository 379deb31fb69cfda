/*
 * Groups NfcStatusCodeCount entries into four lists named accessControl, ldsBuffering,
 * verification and document, each starting empty. Callers add entries through the live lists
 * returned by the getters or replace a whole list through the setters. NfcLog holds one instance
 * and folds its equals, hashCode and toString into its own. Equality and hashing rely on
 * List.equals and List.hashCode, which compare entries in order by their own equals.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NfcStatusCodeCounts implements Serializable {
    private static final long serialVersionUID = 564966L;
    /**
     * Lists start empty instead of null, so a new instance prints [] for each group and equals any
     * other new instance.
     */
    private List<NfcStatusCodeCount> accessControl = new ArrayList<>();
    private List<NfcStatusCodeCount> ldsBuffering = new ArrayList<>();
    private List<NfcStatusCodeCount> verification = new ArrayList<>();
    private List<NfcStatusCodeCount> document = new ArrayList<>();

    @SuppressWarnings("SameReturnValue")
    protected boolean canEqual(Object other) {
        return other instanceof NfcStatusCodeCounts;
    }

    /**
     * Returns the stored list itself; adding to it changes this object, including its hash.
     */
    @SuppressWarnings("unused")
    public List<NfcStatusCodeCount> getAccessControl() {
        return accessControl;
    }

    @SuppressWarnings("unused")
    public List<NfcStatusCodeCount> getDocument() {
        return document;
    }

    @SuppressWarnings("unused")
    public List<NfcStatusCodeCount> getLdsBuffering() {
        return ldsBuffering;
    }

    @SuppressWarnings("unused")
    public List<NfcStatusCodeCount> getVerification() {
        return verification;
    }

    /**
     * Order matters: lists with the same entries in different positions make the groups unequal,
     * and a null list equals only a null list.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof NfcStatusCodeCounts)) return false;
        final NfcStatusCodeCounts other = (NfcStatusCodeCounts) obj;
        if (!other.canEqual((Object) this)) return false;
        final Object this$accessControl = this.getAccessControl();
        final Object other$accessControl = other.getAccessControl();
        if (this$accessControl == null ? other$accessControl != null : !this$accessControl.equals(other$accessControl))
            return false;
        final Object this$ldsBuffering = this.getLdsBuffering();
        final Object other$ldsBuffering = other.getLdsBuffering();
        if (this$ldsBuffering == null ? other$ldsBuffering != null : !this$ldsBuffering.equals(other$ldsBuffering))
            return false;
        final Object this$verification = this.getVerification();
        final Object other$verification = other.getVerification();
        if (this$verification == null ? other$verification != null : !this$verification.equals(other$verification))
            return false;
        final Object this$document = this.getDocument();
        final Object other$document = other.getDocument();
        if (this$document == null ? other$document != null : !this$document.equals(other$document)) return false;
        return true;
    }

    /**
     * Replaces the list reference as given, without copying; null is accepted and later compares
     * equal only to null.
     */
    public void setAccessControl(List accessControl) {
        this.accessControl = accessControl;
    }

    public void setDocument(List document) {
        this.document = document;
    }

    public void setLdsBuffering(List ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    /**
     * An empty list hashes to 1, so with all four lists empty the value runs 1 → 60 → 3541 →
     * 208920 → 12326281.
     */
    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $accessControl = this.getAccessControl();
        result = result * PRIME + ($accessControl == null ? 43 : $accessControl.hashCode());
        final Object $ldsBuffering = this.getLdsBuffering();
        result = result * PRIME + ($ldsBuffering == null ? 43 : $ldsBuffering.hashCode());
        final Object $verification = this.getVerification();
        result = result * PRIME + ($verification == null ? 43 : $verification.hashCode());
        final Object $document = this.getDocument();
        result = result * PRIME + ($document == null ? 43 : $document.hashCode());
        return result;
    }

    public void setVerification(List verification) {
        this.verification = verification;
    }

    /**
     * Lists print through List.toString, so each entry appears via NfcStatusCodeCount.toString in
     * list order.
     */
    @SuppressWarnings("unused")
    public String toString() {
        return "NFCCommunicationStatusCodeCounts(accessControl=" + this.getAccessControl() + ", ldsBuffering=" + this.getLdsBuffering() + ", verification=" + this.getVerification() + ", document=" + this.getDocument() + ")";
    }
}
