/*
 * Describes the OCR settings used to read the MRZ: the allowed image sizes, whether the default
 * correctness criterion applied, a diligence level, and focus and scale modes kept as text. All
 * five fields are nullable references that start null and are set one at a time. Equality and
 * hashing cover all five.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

/**
 * How the MRZ was read by OCR.
 */
public class OCRConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compared with Set.equals, so the same sizes inserted in a different order still count as
     * equal. This holds as far as Dimension defines its own equality. The set is stored and
     * returned by reference.
     */
    private Set<Dimension> allowedSizes;
    /**
     * A Boolean rather than a boolean, so null means the value was not recorded, which is distinct
     * from false.
     */
    private Boolean defaultCorrectnessCriterionUsed;
    private Integer diligence;
    private String focusMode;
    private String scaleMode;

    public Set<Dimension> getAllowedSizes() {
        return allowedSizes;
    }

    public void setAllowedSizes(Set<Dimension> allowedSizes) {
        this.allowedSizes = allowedSizes;
    }

    public Boolean getDefaultCorrectnessCriterionUsed() {
        return defaultCorrectnessCriterionUsed;
    }

    public void setDefaultCorrectnessCriterionUsed(Boolean defaultCorrectnessCriterionUsed) {
        this.defaultCorrectnessCriterionUsed = defaultCorrectnessCriterionUsed;
    }

    public Integer getDiligence() {
        return diligence;
    }

    public void setDiligence(Integer diligence) {
        this.diligence = diligence;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public String getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OCRConfiguration other = (OCRConfiguration) o;
        return Objects.equals(allowedSizes, other.allowedSizes)
                && Objects.equals(defaultCorrectnessCriterionUsed, other.defaultCorrectnessCriterionUsed)
                && Objects.equals(diligence, other.diligence)
                && Objects.equals(focusMode, other.focusMode)
                && Objects.equals(scaleMode, other.scaleMode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(allowedSizes, defaultCorrectnessCriterionUsed, diligence, focusMode, scaleMode);
    }
}
