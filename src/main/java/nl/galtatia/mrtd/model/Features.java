/*
 * Groups four Feature slots for one image: document, faceImage, mrz and qrCode. Any slot may be
 * null, either after the no-argument constructor or when null is passed in. Equality compares the
 * four slots pairwise through Feature.equals.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The features found on an image.
 */
public class Features implements Serializable {

    private static final long serialVersionUID = 1L;

    private Feature document;
    private Feature faceImage;
    private Feature mrz;
    private Feature qrCode;

    public Features() {
    }

    /**
     * Stores the four references as passed, so later changes to a passed Feature show through this
     * object.
     */
    public Features(Feature document, Feature faceImage, Feature mrz, Feature qrCode) {
        this.document = document;
        this.faceImage = faceImage;
        this.mrz = mrz;
        this.qrCode = qrCode;
    }

    public Feature getDocument() {
        return document;
    }

    public void setDocument(Feature document) {
        this.document = document;
    }

    public Feature getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Feature faceImage) {
        this.faceImage = faceImage;
    }

    public Feature getMrz() {
        return mrz;
    }

    public void setMrz(Feature mrz) {
        this.mrz = mrz;
    }

    public Feature getQRCode() {
        return qrCode;
    }

    public void setQRCode(Feature qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Features other = (Features) o;
        return Objects.equals(document, other.document)
                && Objects.equals(faceImage, other.faceImage)
                && Objects.equals(mrz, other.mrz)
                && Objects.equals(qrCode, other.qrCode);
    }

    @Override
    public int hashCode() {
        // Hashes the four slots that equals compares; null slots hash without error.
        return Objects.hash(document, faceImage, mrz, qrCode);
    }
}
