/*
 * Groups the MRZ, face image and QR code feature results.
 */
package nl.galtatia.logging.data;

import lombok.Data;

@Data
public class Features2 {

    private Feature2 mrz;
    private Feature2 faceImage;
    private Feature2 qrCode;

    @Override
    public String toString() {
        return "Features(mrz=" + getMrz() + ", faceImage=" + getFaceImage() + ", qrCode=" + getQrCode() + ")";
    }
}
