package app.document

/**
 * A read session could not be created with the connector server.
 */
class ReadIdSessionException(message: String) : Exception(message)
