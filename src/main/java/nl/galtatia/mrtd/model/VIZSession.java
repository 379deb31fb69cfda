/*
 * Holds the front and back Image of a document. Both start null, since the class has only the
 * implicit no-argument constructor, and are filled through the setters. Equality and hashing
 * depend on both images through Image's own equals and hashCode, so a session with only a front
 * image differs from one with both.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The front and back images of the document.
 */
public class VIZSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private Image frontImage;
    private Image backImage;

    public Image getFrontImage() {
        return frontImage;
    }

    public void setFrontImage(Image frontImage) {
        this.frontImage = frontImage;
    }

    public Image getBackImage() {
        return backImage;
    }

    public void setBackImage(Image backImage) {
        this.backImage = backImage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZSession other = (VIZSession) o;
        return Objects.equals(frontImage, other.frontImage)
                && Objects.equals(backImage, other.backImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(frontImage, backImage);
    }
}
