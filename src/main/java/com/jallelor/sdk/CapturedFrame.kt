package com.jallelor.sdk

import android.graphics.Bitmap

/** What a successful session hands back: the captured face image, if one was kept. */
class CapturedFrame(val frame: Bitmap?)
