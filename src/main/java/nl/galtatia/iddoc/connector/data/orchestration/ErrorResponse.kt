package nl.galtatia.iddoc.connector.data.orchestration

import androidx.annotation.Keep

/**
 * The error body of an orchestration call.
 */
@Keep
class ErrorResponse
