package com.jallelor.sdk.frame

import android.graphics.RectF

/** The area the camera meters its exposure on: the face. */
class MeteringAreaEvent(val rect: RectF)
