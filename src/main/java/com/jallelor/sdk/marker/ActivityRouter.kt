/*
 * Turns a verification result, delivered through ResultListener.onResult, into a new-task launch
 * of one of four marker activities, chosen from the orientation set in the camera session's
 * options.
 */
package com.jallelor.sdk.marker

import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import com.jallelor.sdk.cameray.Orientation
import com.jallelor.sdk.errors.UnsupportedModeException
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.frame.ResultListener
import com.jallelor.sdk.new_.VerificationMode
import com.jallelor.sdk.utils.BaseCoroutineScope

internal class ActivityRouter(
    private val context: Context,
    private val session: CameraSession,
    private val surfaceTexture: SurfaceTexture?)
    : BaseCoroutineScope(), ResultListener {

    override fun onResult(mode: VerificationMode) {
        // Liveness mode is rejected when a surface texture was supplied
        if (mode == VerificationMode.LIVENESS && surfaceTexture != null) {
            // Throwing before the intent is built means no activity starts for the rejected mode.
            throw UnsupportedModeException()
        }

        // With no else branch, this when compiles only while these four cases cover every
        // Orientation value.
        val intent = Intent(context, when(session.options().orientation()) {
            Orientation.PORTRAIT -> ByteMarker::class.java
            Orientation.LANDSCAPE -> DoMarker::class.java
            Orientation.REVERSE_PORTRAIT -> ForMarker::class.java
            Orientation.REVERSE_LANDSCAPE -> NewMarker::class.java
        }).apply { addFlags( Intent.FLAG_ACTIVITY_NEW_TASK) }

        context.startActivity(intent)
    }
}
