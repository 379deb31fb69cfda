package com.jallelor.sdk.json

internal object HostParser {

    /** The host of the url, without its scheme, port or path. */
    fun extractHost(str: String): String {
        val host = java.net.URI(str).host
        return host
    }
}
