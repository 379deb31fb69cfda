package nl.galtatia.mrtd.model;

/**
 * The kind of QR code found on a document.
 */
public enum QRCodeType {
    QR_CODE
}
