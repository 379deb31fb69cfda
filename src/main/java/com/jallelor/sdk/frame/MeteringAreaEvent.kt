package com.jallelor.sdk.frame

import android.graphics.RectF

/** The area the camera meters on: the face of the LA scan's best frame. */
class MeteringAreaEvent(val rect: RectF)
