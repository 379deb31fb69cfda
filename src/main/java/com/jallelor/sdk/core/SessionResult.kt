package com.jallelor.sdk.core

/** The server's verdict on a session: its result token, the reason given, and the session's name. */
class SessionResult(val token: String, val reason: String, val name: String)
