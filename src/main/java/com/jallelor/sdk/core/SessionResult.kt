package com.jallelor.sdk.core

/** The server's verdict on a session: passed or not, the reason given, and the session's name. */
class SessionResult(val passed: Boolean, val reason: String, val name: String) {

    fun isSuccessful(): Boolean = passed

    fun failureReason(): String = reason
}
