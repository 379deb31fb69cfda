package com.ralnevio.documentreader.api;

/**
 * Mutable reader state: feature flags and frame buffers.
 */
class ReaderState {
    /**
     * Crop, OCR and RFID start enabled; flash, NFC, barcode and face start disabled.
     */
    boolean flashEnabled = false;
    boolean cropEnabled = true;
    boolean ocrEnabled = true;
    boolean rfidEnabled = true;
    boolean nfcEnabled = false;
    boolean barcodeEnabled = false;
    boolean faceEnabled = false;

    /**
     * Every frame slot starts null.
     */
    FrameData
            frontImage = null,
            backImage = null,
            irImage = null,
            uvImage = null,
            whiteLightImage = null,
            portraitImage = null,
            signatureImage = null,
            mrzImage = null,
            thumbnailImage = null;

    int pageCount;

    boolean dataLoaded,
            dataValid;

}
