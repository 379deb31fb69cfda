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
    /**
     * The frame in recognition, the one kept for the FullAuth stages, and the gate and pause
     * flags of the frame loop.
     */
    FrameData currentFrame, fullAuthFrame;
    boolean active, captureRequested, motionPause, uvFlashFinished;
    int skippedFrames;

    boolean dataLoaded,
            dataValid;

}
