/*
 * Holds the settings one capture is asked to meet: a description, a boxed flag for each
 * requirement, flags that let requirements be relaxed, a Long for when manual capture is allowed,
 * and how the MRZ is checked. Every field starts null and changes only through its setter, so null
 * stays distinct from false and readers must treat it as unset. equals and hashCode both cover all
 * thirteen fields, so two requests are equal only when every setting matches, nulls included.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * What a capture asks of the image.
 */
public class VIZCaptureRequest implements Serializable {

    /**
     * Fixed at 1; changing it makes streams written under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /** How strictly the MRZ of the capture is checked. */
    public enum MRZValidation { NONE, CHECK_DIGITS }

    private String description;
    private Boolean requireSharpImage;
    private Boolean requireNoGlareOnDocument;
    private Boolean requireNoFingerOnDocument;
    private Boolean requireMRZ;
    private Boolean requireQRCode;
    private Boolean requireFaceImage;
    private Boolean allowLoweringQualityRequirements;
    private Boolean allowDisregardingMRZRequirement;
    private Boolean allowDisregardingQRCodeRequirement;
    private Boolean allowDisregardingFaceImageRequirement;
    /**
     * A boxed Long with no unit fixed in this class; null means no value was set, which callers
     * must tell apart from zero.
     */
    private Long allowManualCaptureAfter;
    private MRZValidation mrzValidation;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getRequireSharpImage() {
        return requireSharpImage;
    }

    public void setRequireSharpImage(Boolean requireSharpImage) {
        this.requireSharpImage = requireSharpImage;
    }

    public Boolean getRequireNoGlareOnDocument() {
        return requireNoGlareOnDocument;
    }

    public void setRequireNoGlareOnDocument(Boolean requireNoGlareOnDocument) {
        this.requireNoGlareOnDocument = requireNoGlareOnDocument;
    }

    public Boolean getRequireNoFingerOnDocument() {
        return requireNoFingerOnDocument;
    }

    public void setRequireNoFingerOnDocument(Boolean requireNoFingerOnDocument) {
        this.requireNoFingerOnDocument = requireNoFingerOnDocument;
    }

    public Boolean getRequireMRZ() {
        return requireMRZ;
    }

    public void setRequireMRZ(Boolean requireMRZ) {
        this.requireMRZ = requireMRZ;
    }

    public Boolean getRequireQRCode() {
        return requireQRCode;
    }

    public void setRequireQRCode(Boolean requireQRCode) {
        this.requireQRCode = requireQRCode;
    }

    public Boolean getRequireFaceImage() {
        return requireFaceImage;
    }

    public void setRequireFaceImage(Boolean requireFaceImage) {
        this.requireFaceImage = requireFaceImage;
    }

    public Boolean getAllowLoweringQualityRequirements() {
        return allowLoweringQualityRequirements;
    }

    public void setAllowLoweringQualityRequirements(Boolean allowLoweringQualityRequirements) {
        this.allowLoweringQualityRequirements = allowLoweringQualityRequirements;
    }

    public Boolean getAllowDisregardingMRZRequirement() {
        return allowDisregardingMRZRequirement;
    }

    public void setAllowDisregardingMRZRequirement(Boolean allowDisregardingMRZRequirement) {
        this.allowDisregardingMRZRequirement = allowDisregardingMRZRequirement;
    }

    public Boolean getAllowDisregardingQRCodeRequirement() {
        return allowDisregardingQRCodeRequirement;
    }

    public void setAllowDisregardingQRCodeRequirement(Boolean allowDisregardingQRCodeRequirement) {
        this.allowDisregardingQRCodeRequirement = allowDisregardingQRCodeRequirement;
    }

    public Boolean getAllowDisregardingFaceImageRequirement() {
        return allowDisregardingFaceImageRequirement;
    }

    public void setAllowDisregardingFaceImageRequirement(Boolean allowDisregardingFaceImageRequirement) {
        this.allowDisregardingFaceImageRequirement = allowDisregardingFaceImageRequirement;
    }

    public Long getAllowManualCaptureAfter() {
        return allowManualCaptureAfter;
    }

    public void setAllowManualCaptureAfter(Long allowManualCaptureAfter) {
        this.allowManualCaptureAfter = allowManualCaptureAfter;
    }

    public MRZValidation getMrzValidation() {
        return mrzValidation;
    }

    public void setMrzValidation(MRZValidation mrzValidation) {
        this.mrzValidation = mrzValidation;
    }

    @Override
    public boolean equals(Object o) {
        // Same-instance shortcut first; getClass rather than instanceof means a subclass instance
        // never equals a plain request, which keeps equals symmetric.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZCaptureRequest other = (VIZCaptureRequest) o;
        // Objects.equals treats two nulls as equal and a null against a value as unequal, so an
        // unset flag differs from an explicit false.
        return Objects.equals(description, other.description)
                && Objects.equals(requireSharpImage, other.requireSharpImage)
                && Objects.equals(requireNoGlareOnDocument, other.requireNoGlareOnDocument)
                && Objects.equals(requireNoFingerOnDocument, other.requireNoFingerOnDocument)
                && Objects.equals(requireMRZ, other.requireMRZ)
                && Objects.equals(requireQRCode, other.requireQRCode)
                && Objects.equals(requireFaceImage, other.requireFaceImage)
                && Objects.equals(allowLoweringQualityRequirements, other.allowLoweringQualityRequirements)
                && Objects.equals(allowDisregardingMRZRequirement, other.allowDisregardingMRZRequirement)
                && Objects.equals(allowDisregardingQRCodeRequirement, other.allowDisregardingQRCodeRequirement)
                && Objects.equals(allowDisregardingFaceImageRequirement, other.allowDisregardingFaceImageRequirement)
                && Objects.equals(allowManualCaptureAfter, other.allowManualCaptureAfter)
                && Objects.equals(mrzValidation, other.mrzValidation);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal requests get equal
        // hashes; every field is mutable, so changing one after the request is stored in a HashSet
        // or used as a HashMap key leaves it under its old hash.
        return Objects.hash(description, requireSharpImage, requireNoGlareOnDocument, requireNoFingerOnDocument, requireMRZ, requireQRCode, requireFaceImage, allowLoweringQualityRequirements, allowDisregardingMRZRequirement, allowDisregardingQRCodeRequirement, allowDisregardingFaceImageRequirement, allowManualCaptureAfter, mrzValidation);
    }
}
