package com.jallelor.sdk.cameray;

/** The camera API that delivers the frames. */
public enum Camera2 {
    CAMERA1,
    CAMERA2
}
