package com.jallelor.sdk.utils

import android.view.Window

/** The debug tag of this object: its class's simple name. */
fun Any.trace(): String = javaClass.simpleName

/** The debug tag of [owner]. */
@JvmName("traceOf")
fun trace(owner: Any): String = owner.trace()

/** Starts this scope's own debug trace, named after its class. */
fun Any.createChildTrace(): String = trace()

/** Sets this window's brightness, 0 to 1. */
fun Window.setBrightness(level: Float) {
    attributes = attributes.apply { screenBrightness = level }
}
