package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.frame.CaptureModels

internal class FrameProcessor2 : CaptureBase() {

  sealed class FlashMode {
    class NewFrame(val frame: CameraSession) : FlashMode() {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewFrame) return false

        // Uses equals(), so events over equal sessions match.
        if (frame != other.frame) return false
        return true
      }

      override fun hashCode(): Int {
        return frame.hashCode()
      }

      override fun toString(): String {
        return "NewFrame(frame=$frame)"
      }
    }

    class NewCanny(val gpaViewState: CaptureModels.GpaViewState) : FlashMode() {

      override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewCanny) return false

        // Compared by reference, so separate but equal states stay distinct events; hashCode still
        // agrees, since one instance always hashes alike.
        if (gpaViewState !== other.gpaViewState) return false
        return true
      }

      override fun hashCode(): Int {
        return gpaViewState.hashCode()
      }

      override fun toString(): String {
        return "NewCannyUI(gpaViewState=$gpaViewState)"
      }
    }

    /**
     * Both subclasses shown override this.
     */
    override fun toString(): String {
      return "GPAEvent [${this::class.java.simpleName}]"
    }
  }
}
