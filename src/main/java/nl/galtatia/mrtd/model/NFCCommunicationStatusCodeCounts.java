/*
 * Groups status-word counts into four lists, one per read phase: access control, LDS buffering,
 * verification and document. Each list starts as an empty ArrayList. The getters hand out the live
 * lists, so callers add counts straight into this object rather than through the setters. Two
 * instances are equal when all four lists match element by element and in order.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Status words answered per phase of a chip read.
 */
public class NFCCommunicationStatusCodeCounts implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The lists start empty rather than null, but a setter can replace one with null, so code
     * using the getters should not assume a non-null list.
     */
    private List<NFCCommunicationStatusCodeCount> accessControl = new ArrayList<>();
    private List<NFCCommunicationStatusCodeCount> ldsBuffering = new ArrayList<>();
    private List<NFCCommunicationStatusCodeCount> verification = new ArrayList<>();
    private List<NFCCommunicationStatusCodeCount> document = new ArrayList<>();

    public List<NFCCommunicationStatusCodeCount> getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(List<NFCCommunicationStatusCodeCount> accessControl) {
        this.accessControl = accessControl;
    }

    public List<NFCCommunicationStatusCodeCount> getLdsBuffering() {
        return ldsBuffering;
    }

    public void setLdsBuffering(List<NFCCommunicationStatusCodeCount> ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    public List<NFCCommunicationStatusCodeCount> getVerification() {
        return verification;
    }

    public void setVerification(List<NFCCommunicationStatusCodeCount> verification) {
        this.verification = verification;
    }

    public List<NFCCommunicationStatusCodeCount> getDocument() {
        return document;
    }

    public void setDocument(List<NFCCommunicationStatusCodeCount> document) {
        this.document = document;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFCCommunicationStatusCodeCounts other = (NFCCommunicationStatusCodeCounts) o;
        return Objects.equals(accessControl, other.accessControl)
                && Objects.equals(ldsBuffering, other.ldsBuffering)
                && Objects.equals(verification, other.verification)
                && Objects.equals(document, other.document);
    }

    /**
     * Built from the list contents, so adding to a list obtained from a getter changes the hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(accessControl, ldsBuffering, verification, document);
    }
}
