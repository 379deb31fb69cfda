package com.jallelor.sdk.cameray

/** The screen's orientation, by the clockwise turn of the display in degrees. */
enum class Orientation(val degrees: Int) {
    PORTRAIT(0),
    LANDSCAPE(90),
    REVERSE_PORTRAIT(180),
    REVERSE_LANDSCAPE(270);

    /** The LA scan runs in portrait only: portrait needs no report, every other turn is refused. */
    fun isIgnored(): Boolean = this == PORTRAIT

    companion object {
        @JvmStatic
        fun fromDegrees(degrees: Int): Orientation? = entries.firstOrNull { it.degrees == (degrees % 360 + 360) % 360 }
    }
}
