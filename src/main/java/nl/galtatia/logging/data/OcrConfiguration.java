/*
 * Logging record of OCR settings: allowed sizes, whether the default correctness criterion was
 * used, diligence, and focus and scale modes. Every field is boxed or an array, so null means
 * unset. Serializing it needs each Dimension2 in a non-null array to be serializable too, and
 * lombok equality compares the size array element by element.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class OcrConfiguration implements Serializable {

    private static final long serialVersionUID = 546890L;

    private Dimension2[] allowedSizes;
    private Boolean defaultCorrectnessCriterionUsed;
    private Integer diligence;
    private String focusMode;
    private String scaleMode;

    protected boolean canEqual(final Object other) {
        return other instanceof OcrConfiguration;
    }

    /**
     * Stored by reference; later changes to the array show up in this record.
     */
    public void setAllowedSizes(Dimension2[] allowedSizes) {
        this.allowedSizes = allowedSizes;
    }

    public void setDefaultCorrectnessCriterionUsed(Boolean value) {
        this.defaultCorrectnessCriterionUsed = value;
    }

    public void setDiligence(Integer diligence) {
        this.diligence = diligence;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public void setScaleMode(String scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public String toString() {
        // deepToString calls each Dimension2's toString.
        return "OCRConfiguration(allowedSizes=" + Arrays.deepToString(allowedSizes)
                + ", defaultCorrectnessCriterionUsed=" + defaultCorrectnessCriterionUsed
                + ", diligence=" + diligence
                + ", focusMode=" + focusMode
                + ", scaleMode=" + scaleMode + ")";
    }

}
