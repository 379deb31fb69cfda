/*
 * Wraps a JalleLorException as a result value in a closed hierarchy.
 */
package com.jallelor.sdk.frame

import com.jallelor.sdk.core.exception.JalleLorException

sealed class ErrorWrapper {

    data class ErrorResult(val exception: JalleLorException) : ErrorWrapper()
}
