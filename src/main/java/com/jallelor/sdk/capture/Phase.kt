package com.jallelor.sdk.capture

import androidx.annotation.ColorRes

/** One colour of the GPA capture's flash sequence. */
class Phase(@ColorRes private val color: Int) {
    @ColorRes
    fun colorRes(): Int = color
}
