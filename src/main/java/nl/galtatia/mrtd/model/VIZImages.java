/*
 * Groups up to three VIZImage values, one each for the front, the back and a custom page, and any
 * of them may be null. It is built empty or through the three-argument constructor, then adjusted
 * with setters. Equality and hashing cover all three slots and compare the images deeply through
 * VIZImage.equals.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The images of the visual inspection zone, per side.
 */
public class VIZImages implements Serializable {

    private static final long serialVersionUID = 1L;

    private VIZImage frontVizImage;
    private VIZImage backVizImage;
    private VIZImage customVizImage;

    public VIZImages() {
    }

    /**
     * Arguments go in front, back, custom order; all three share one type, so swapping two
     * compiles and silently mislabels the sides.
     */
    public VIZImages(VIZImage frontVizImage, VIZImage backVizImage, VIZImage customVizImage) {
        this.frontVizImage = frontVizImage;
        this.backVizImage = backVizImage;
        this.customVizImage = customVizImage;
    }

    public VIZImage getFrontVizImage() {
        return frontVizImage;
    }

    public void setFrontVizImage(VIZImage frontVizImage) {
        this.frontVizImage = frontVizImage;
    }

    public VIZImage getBackVizImage() {
        return backVizImage;
    }

    public void setBackVizImage(VIZImage backVizImage) {
        this.backVizImage = backVizImage;
    }

    public VIZImage getCustomVizImage() {
        return customVizImage;
    }

    public void setCustomVizImage(VIZImage customVizImage) {
        this.customVizImage = customVizImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZImages other = (VIZImages) o;
        // A missing side equals only another missing side, so a front-only group never equals a
        // front-plus-back group.
        return Objects.equals(frontVizImage, other.frontVizImage)
                && Objects.equals(backVizImage, other.backVizImage)
                && Objects.equals(customVizImage, other.customVizImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(frontVizImage, backVizImage, customVizImage);
    }
}
