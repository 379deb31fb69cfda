/*
 * Carries the MRZ text, its MRZ type and the source image. withMRZ builds a filled instance in one
 * call, while the no-arg constructor leaves all three fields null.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The MRZ read by OCR, with the image it was read from.
 */
public class OCRSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mrz;
    private MRZType mrzType;
    private Image mrzImage;

    public String getMRZ() {
        return mrz;
    }

    public void setMRZ(String mrz) {
        this.mrz = mrz;
    }

    public MRZType getMrzType() {
        return mrzType;
    }

    public void setMrzType(MRZType mrzType) {
        this.mrzType = mrzType;
    }

    public Image getMrzImage() {
        return mrzImage;
    }

    public void setMrzImage(Image mrzImage) {
        this.mrzImage = mrzImage;
    }

    /**
     * Each setter only assigns its own field, so the order of the three calls has no effect.
     */
    public static OCRSession withMRZ(MRZType mrzType, String mrz, Image mrzImage) {
        OCRSession session = new OCRSession();
        session.setMrzType(mrzType);
        session.setMRZ(mrz);
        session.setMrzImage(mrzImage);
        return session;
    }

    /**
     * Compares the image through Image.equals, so whether two sessions with equal text but
     * separate image objects are equal depends on how Image defines equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OCRSession other = (OCRSession) o;
        return Objects.equals(mrz, other.mrz)
                && Objects.equals(mrzType, other.mrzType)
                && Objects.equals(mrzImage, other.mrzImage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mrz, mrzType, mrzImage);
    }
}
