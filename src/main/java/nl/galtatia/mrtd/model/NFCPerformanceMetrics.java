/*
 * Holds one NFCPerformanceMetric per read phase: access control, document, LDS buffering and
 * verification. Each phase is null until its setter is called, so reading a phase that was never
 * recorded gives null rather than an empty metric. Two instances are equal when each phase is
 * equal. That check delegates to NFCPerformanceMetric.equals and so compares all of its fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * APDU traffic per phase of a chip read.
 */
public class NFCPerformanceMetrics implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, so changing a metric after setting it also changes what this object
     * holds and what equals and hashCode see.
     */
    private NFCPerformanceMetric accessControl;
    private NFCPerformanceMetric document;
    private NFCPerformanceMetric ldsBuffering;
    private NFCPerformanceMetric verification;

    public NFCPerformanceMetric getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(NFCPerformanceMetric accessControl) {
        this.accessControl = accessControl;
    }

    public NFCPerformanceMetric getDocument() {
        return document;
    }

    public void setDocument(NFCPerformanceMetric document) {
        this.document = document;
    }

    public NFCPerformanceMetric getLdsBuffering() {
        return ldsBuffering;
    }

    public void setLdsBuffering(NFCPerformanceMetric ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    public NFCPerformanceMetric getVerification() {
        return verification;
    }

    public void setVerification(NFCPerformanceMetric verification) {
        this.verification = verification;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFCPerformanceMetrics other = (NFCPerformanceMetrics) o;
        return Objects.equals(accessControl, other.accessControl)
                && Objects.equals(document, other.document)
                && Objects.equals(ldsBuffering, other.ldsBuffering)
                && Objects.equals(verification, other.verification);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessControl, document, ldsBuffering, verification);
    }
}
