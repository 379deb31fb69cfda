package app.idcard;

/**
 * The fields read from an ID document's barcode; the same fields as its OCR data.
 */
class BarcodeData extends OcrData {
}
