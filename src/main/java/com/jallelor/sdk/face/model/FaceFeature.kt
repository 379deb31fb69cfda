package com.jallelor.sdk.face.model

import android.graphics.RectF

/** A face found in a frame: its box and the detector's light sample for it, when it gives one. */
data class FaceFeature(val bounds: RectF, val sample: Double?)
