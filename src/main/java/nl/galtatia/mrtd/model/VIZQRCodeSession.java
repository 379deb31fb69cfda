/*
 * Holds the text decoded from a QR code on one image together with its QRCodeType, set by the
 * constructor or by setters. Two sessions are equal only when both type and text match, with null
 * equal only to null, and the hash is built from the same two fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The QR code read from a VIZ image.
 */
public class VIZQRCodeSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private QRCodeType qrCodeType;
    /**
     * Kept exactly as given, with no trimming or validation, so an empty string and null stay
     * distinct values for equals.
     */
    private String qrResult;

    public VIZQRCodeSession() {
    }

    public VIZQRCodeSession(QRCodeType qrCodeType, String qrResult) {
        this.qrCodeType = qrCodeType;
        this.qrResult = qrResult;
    }

    public QRCodeType getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(QRCodeType qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    public String getQrResult() {
        return qrResult;
    }

    public void setQrResult(String qrResult) {
        this.qrResult = qrResult;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZQRCodeSession other = (VIZQRCodeSession) o;
        return Objects.equals(qrCodeType, other.qrCodeType)
                && Objects.equals(qrResult, other.qrResult);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qrCodeType, qrResult);
    }
}
