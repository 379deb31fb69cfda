package com.jallelor.sdk.cameray

import android.graphics.Bitmap

/** One frame that the camera delivered, as it travels through the frame pipeline. */
class CameraSession(val bitmap: Bitmap? = null)
