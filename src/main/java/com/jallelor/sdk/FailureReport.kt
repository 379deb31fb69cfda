package com.jallelor.sdk

import android.graphics.Bitmap

/** What a failed session hands back: the reason and the captured face image, if one was kept. */
class FailureReport(val reason: ErrorDetail, val frame: Bitmap?)
