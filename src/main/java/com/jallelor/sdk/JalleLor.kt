package com.jallelor.sdk

import android.graphics.Bitmap
import com.jallelor.sdk.flow.CameraSession

/** The SDK's public types: the capture options and the results handed to the app. */
object JalleLor {
    /** The line-drawing filter's look. */
    enum class LineDrawingStyle { CLASSIC, SHADED, VIBRANT }

    class Options {
        var enableScreenshots = false

        /** How long the connection to the server may take, in seconds. */
        var timeoutSecs = 10

        /** Base64 SHA-256 pins of the server's certificates. */
        var certificates: List<Certificate> = emptyList()

        var filter: Filter = Filter.LineDrawingFilter(LineDrawingStyle.SHADED, 0xFF404040.toInt(), 0xFFFAFAFA.toInt())

        class Certificate(val id: String)

        /** How the camera preview is drawn. */
        sealed class Filter {
            class LineDrawingFilter(val style: LineDrawingStyle, val lineColor: Int, val fillColor: Int) : Filter()

            class NaturalFilter(val mode: CameraSession.BlurMode) : Filter()
        }
    }

    class SuccessResult(val frame: Bitmap?)

    class FailureResult(val reason: ErrorDetail, val frame: Bitmap?)
}
