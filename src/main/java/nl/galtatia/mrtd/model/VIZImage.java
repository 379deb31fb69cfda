/*
 * Bundles one image of the visual inspection zone with how it was captured, the quality criteria,
 * the detected features, and the MRZ and QR readings taken from it. It can be built empty and
 * filled by setters, or filled at once by the seven-argument constructor; either way, any part not
 * given stays null. Equality and hashing run over all seven fields and defer to each field type's
 * own equals and hashCode.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One image of the visual inspection zone, with what was checked and read on it.
 */
public class VIZImage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String description;
    private CaptureMode captureMode;
    private QualityCriteria qualityCriteria;
    private Features features;
    private Image image;
    private VIZOCRSession vizocrSession;
    private VIZQRCodeSession vizqrCodeSession;

    public VIZImage() {
    }

    /**
     * Arguments are stored as given, in declaration order; passing null for vizqrCodeSession, for
     * example, gives an image whose getVIZQRCodeSession returns null.
     */
    public VIZImage(String description, CaptureMode captureMode, QualityCriteria qualityCriteria, Features features, Image image, VIZOCRSession vizocrSession, VIZQRCodeSession vizqrCodeSession) {
        this.description = description;
        this.captureMode = captureMode;
        this.qualityCriteria = qualityCriteria;
        this.features = features;
        this.image = image;
        this.vizocrSession = vizocrSession;
        this.vizqrCodeSession = vizqrCodeSession;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public QualityCriteria getQualityCriteria() {
        return qualityCriteria;
    }

    public void setQualityCriteria(QualityCriteria qualityCriteria) {
        this.qualityCriteria = qualityCriteria;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public VIZOCRSession getVIZOCRSession() {
        return vizocrSession;
    }

    public void setVIZOCRSession(VIZOCRSession vizocrSession) {
        this.vizocrSession = vizocrSession;
    }

    public VIZQRCodeSession getVIZQRCodeSession() {
        return vizqrCodeSession;
    }

    public void setVIZQRCodeSession(VIZQRCodeSession vizqrCodeSession) {
        this.vizqrCodeSession = vizqrCodeSession;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZImage other = (VIZImage) o;
        // Nested sessions are compared with their own equals, so two images holding separately
        // built but equal VIZOCRSession values still count as equal.
        return Objects.equals(description, other.description)
                && Objects.equals(captureMode, other.captureMode)
                && Objects.equals(qualityCriteria, other.qualityCriteria)
                && Objects.equals(features, other.features)
                && Objects.equals(image, other.image)
                && Objects.equals(vizocrSession, other.vizocrSession)
                && Objects.equals(vizqrCodeSession, other.vizqrCodeSession);
    }

    @Override
    public int hashCode() {
        // Same seven fields as equals, keeping hash and equality consistent; any setter call
        // changes the hash.
        return Objects.hash(description, captureMode, qualityCriteria, features, image, vizocrSession, vizqrCodeSession);
    }
}
