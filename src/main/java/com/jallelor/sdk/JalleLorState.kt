package com.jallelor.sdk

import com.jallelor.sdk.core.exception.JalleLorException

/** The states a session reports to its listener, from connecting to its end. */
sealed class JalleLorState {
    object Connecting : JalleLorState()

    object Connected : JalleLorState()

    /** Streaming progress from 0 to 1, with the server's hint text. */
    class Processing(val progress: Double, val params: String) : JalleLorState()

    class Success(val result: CapturedFrame) : JalleLorState()

    class Failure(val result: FailureReport) : JalleLorState()

    class Error(val exception: JalleLorException) : JalleLorState()

    class Canceled(val canceler: Canceler) : JalleLorState()
}
