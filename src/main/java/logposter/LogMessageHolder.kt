package logposter

import nl.galtatia.logging.data.LogMessage

/**
 * Keeps a session's log message in the session's internal state.
 */
class LogMessageHolder(val logMessage: LogMessage)
