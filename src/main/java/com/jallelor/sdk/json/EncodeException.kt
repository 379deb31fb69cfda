package com.jallelor.sdk.json

/** A video chunk could not be prepared for sending. */
class EncodeException(message: String?, cause: Throwable? = null) : Exception(message, cause)
