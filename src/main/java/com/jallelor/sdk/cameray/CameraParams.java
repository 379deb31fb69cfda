package com.jallelor.sdk.cameray;

/**
 * Exposure values that the camera reports with a frame; each is null when the camera gives none.
 */
public interface CameraParams {
    Double measuredA();

    Double upperLimit();

    Double exponent();

    Double logValue();

    Double minRate();

    Double scale();

    Double firstExtra();

    Double secondExtra();

    Double thirdExtra();

    Double fourthExtra();

    Double fifthExtra();

    Double sixthExtra();

    Double seventhExtra();

    Double eighthExtra();

    Double ninthExtra();

    Double tenthExtra();

    Double eleventhExtra();

    Double twelfthExtra();

    Double thirteenthExtra();

    Double fourteenthExtra();
}
