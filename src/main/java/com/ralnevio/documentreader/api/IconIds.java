/*
 * Holds drawable resource ids for the reader screens' icons: flash and torch states, NFC progress
 * frames, battery levels, devices, documents, results and ratings. Each id is copied from the
 * generated R class when the class is first loaded. The fields are public and not final, so any
 * code can replace an id, and every later reader of that field sees the new value.
 */
package com.ralnevio.documentreader.api;

/**
 * All constants in this class are only references to drawable resources.
 */
public abstract class IconIds {
    public static int iconFlashOn = R.drawable.icon_flash_on;
    public static int iconFlashOff = R.drawable.icon_flash_off;
    public static int iconTorchOff = R.drawable.icon_torch_off;
    public static int iconTorchOn = R.drawable.icon_torch_on;
    public static int iconNfc = R.drawable.icon_nfc;
    /**
     * ViewSettings.getDocumentIcon loads this for the CreditCard scenario and tints it white with
     * SRC_ATOP. A configured loading drawable still replaces it.
     */
    public static int iconCreditcard = R.drawable.icon_creditcard;
    /**
     * ViewSettings.getIconDrawable loads this as its fallback and returns it only when no empty
     * drawable is configured.
     */
    public static int iconId = R.drawable.icon_id;
    /**
     * ViewSettings.getFrameDrawable and getDocumentIcon fall back to this picture when their
     * configured drawable is null.
     */
    public static int iconDocument = R.drawable.icon_document;
    public static int verticalLoadingAnimation = R.drawable.vertical_loading_animation;
    public static int iconNfcReady1 = R.drawable.icon_nfc_ready1;
    public static int iconNfcReady2 = R.drawable.icon_nfc_ready2;
    public static int iconNfcReady3 = R.drawable.icon_nfc_ready3;
    public static int iconNfcSending1 = R.drawable.icon_nfc_sending1;
    public static int iconNfcSending2 = R.drawable.icon_nfc_sending2;
    public static int iconNfcSending3 = R.drawable.icon_nfc_sending3;
    public static int iconNfcSuccess = R.drawable.icon_nfc_success;
    public static int iconNfcFailure = R.drawable.icon_nfc_failure;

    /**
     * Battery, device, document, result and rating icons of the reader screens.
     */
    public static int batteryFull = R.drawable.docreader_battery_full;
    public static int batteryHigh = R.drawable.docreader_battery_high;
    public static int batteryMedium = R.drawable.docreader_battery_medium;
    public static int batteryLow = R.drawable.docreader_battery_low;
    public static int bleDeviceImage = R.drawable.docreader_ble_device;
    public static int nfcDeviceImage = R.drawable.docreader_nfc_device;
    public static int documentIcon = R.drawable.docreader_document;
    public static int usaDocumentIcon = R.drawable.docreader_usa_document;
    public static int defaultDocumentIcon = R.drawable.docreader_default_document;
    public static int docIcon = R.drawable.docreader_doc_icon;
    public static int docIconAlternative = R.drawable.docreader_doc_icon_alternative;
    public static int errorIcon = R.drawable.docreader_error;
    public static int successIcon = R.drawable.docreader_success;
    public static int ratingLevel1 = R.drawable.docreader_rating1;
    public static int ratingLevel2 = R.drawable.docreader_rating2;
    public static int ratingLevel3 = R.drawable.docreader_rating3;
    public static int ratingLevel4 = R.drawable.docreader_rating4;
}
