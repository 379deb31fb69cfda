package com.solvenix.wrcore.util;

/**
 * What one MRZ capture of the document gave: the MRZ text, the page and portrait images (base64
 * JPEG) and the image quality.
 */
public class IdRecord {
    public String mrz;
    public String documentImage;
    public String backImage;
    public String portraitImage;
    public int imageQuality;

    public IdRecord(String mrz, String documentImage, String backImage, String portraitImage, int imageQuality) {
        this.mrz = mrz;
        this.documentImage = documentImage;
        this.backImage = backImage;
        this.portraitImage = portraitImage;
        this.imageQuality = imageQuality;
    }
}
