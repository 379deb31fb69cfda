package com.solvenix.wrcore.util;

import app.ui2.CaptureResult;

/**
 * What one document capture gave for the primary document (IdvJourneyState.primaryDocument): the
 * MRZ, the front and rear page images, the portrait and how the portrait was validated.
 */
public class ErrorHandler {
    public String mrz;
    public String frontImage;
    public String rearImage;
    public String portrait;
    public CaptureResult.PortraitValidation portraitValidation;

    public ErrorHandler(String mrz, String frontImage, String rearImage, String portrait, CaptureResult.PortraitValidation portraitValidation) {
        this.mrz = mrz;
        this.frontImage = frontImage;
        this.rearImage = rearImage;
        this.portrait = portrait;
        this.portraitValidation = portraitValidation;
    }
}
