package com.jallelor.sdk.crypto

/** The device key could not be created or used. */
class KeyStoreException2(message: String?, cause: Throwable? = null) : Exception(message, cause)
