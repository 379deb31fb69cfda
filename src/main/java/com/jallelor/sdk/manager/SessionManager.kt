package com.jallelor.sdk.manager

/** What gets ready for a new stream of the capture's frames (the video encoder). */
fun interface SessionManager {
    fun prepare()
}
