package com.jallelor.sdk.flow

import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.frame.Outcome.Failure

/** Wraps the given error in an [UnexpectedErrorException] and emits it as a failure on the hub's error flow. */
internal class ErrorEmitter(private val hub: EventHub, private val error: Exception) {

  suspend operator fun invoke() {
    // Each call wraps the error anew, so repeated calls emit separate failures.
    hub.errors.emit(Failure(UnexpectedErrorException(hub.context, error)))
  }
}
