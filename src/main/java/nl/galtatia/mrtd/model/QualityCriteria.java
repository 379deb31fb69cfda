/*
 * Bundles three QualityCriterion checks of an image: glare, sharpness and finger presence. They
 * can be supplied together through the three-argument constructor or one at a time through
 * setters. Any of them may be left null.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The quality checks of an image.
 */
public class QualityCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    private QualityCriterion noGlare;
    private QualityCriterion sharpImage;
    private QualityCriterion noFinger;

    public QualityCriteria() {
    }

    /**
     * Stores the three references as given, without copying, so later changes to a passed
     * QualityCriterion are visible through this object.
     */
    public QualityCriteria(QualityCriterion noGlare, QualityCriterion sharpImage, QualityCriterion noFinger) {
        this.noGlare = noGlare;
        this.sharpImage = sharpImage;
        this.noFinger = noFinger;
    }

    public QualityCriterion getNoGlare() {
        return noGlare;
    }

    public void setNoGlare(QualityCriterion noGlare) {
        this.noGlare = noGlare;
    }

    public QualityCriterion getSharpImage() {
        return sharpImage;
    }

    public void setSharpImage(QualityCriterion sharpImage) {
        this.sharpImage = sharpImage;
    }

    public QualityCriterion getNoFinger() {
        return noFinger;
    }

    public void setNoFinger(QualityCriterion noFinger) {
        this.noFinger = noFinger;
    }

    /**
     * Equal when all three checks are equal by QualityCriterion.equals, which means the same
     * required flag and the same result.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QualityCriteria other = (QualityCriteria) o;
        return Objects.equals(noGlare, other.noGlare)
                && Objects.equals(sharpImage, other.sharpImage)
                && Objects.equals(noFinger, other.noFinger);
    }

    @Override
    public int hashCode() {
        return Objects.hash(noGlare, sharpImage, noFinger);
    }
}
