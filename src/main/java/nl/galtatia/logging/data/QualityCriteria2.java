/*
 * Groups the three image quality checks, sharp image, no glare and no finger, each possibly null.
 * Unlike the other records here it is not Serializable; lombok equality delegates to
 * QualityCriterion2's own equals.
 */
package nl.galtatia.logging.data;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public class QualityCriteria2 {

    private QualityCriterion2 sharpImage;
    private QualityCriterion2 noGlare;
    private QualityCriterion2 noFinger;

    protected boolean canEqual(final Object other) {
        return other instanceof QualityCriteria2;
    }

    public QualityCriterion2 getNoFinger() {
        return noFinger;
    }

    public QualityCriterion2 getNoGlare() {
        return noGlare;
    }

    public QualityCriterion2 getSharpImage() {
        return sharpImage;
    }

    public void setNoFinger(QualityCriterion2 noFinger) {
        this.noFinger = noFinger;
    }

    public void setNoGlare(QualityCriterion2 noGlare) {
        this.noGlare = noGlare;
    }

    public void setSharpImage(QualityCriterion2 sharpImage) {
        this.sharpImage = sharpImage;
    }

    @Override
    public String toString() {
        // Each criterion prints through its own toString, or as "null" when unset.
        return "QualityCriteria(sharpImage=" + getSharpImage()
                + ", noGlare=" + getNoGlare()
                + ", noFinger=" + getNoFinger() + ")";
    }

}
