package com.jallelor.sdk

import com.jallelor.sdk.core.exception.JalleLorException

/** Where a capture session stands, as the app's listener hears it. */
sealed class JalleLorState {
    object Connecting : JalleLorState()

    object Connected : JalleLorState()

    class Processing(val progress: Double, val message: String) : JalleLorState()

    class Success(val result: CapturedFrame) : JalleLorState()

    class Failure(val result: FailureReport) : JalleLorState()

    class Error(val exception: JalleLorException) : JalleLorState()

    class Canceled(val canceler: Canceler) : JalleLorState()
}
