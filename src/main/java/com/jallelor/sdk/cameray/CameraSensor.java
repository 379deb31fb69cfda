package com.jallelor.sdk.cameray;

/** The light level beside the camera, or null while none is known. */
public interface CameraSensor {
    Number currentValue();
}
