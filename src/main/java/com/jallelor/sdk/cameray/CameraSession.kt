package com.jallelor.sdk.cameray

/** One frame that the camera delivered, as it travels through the frame pipeline. */
class CameraSession
