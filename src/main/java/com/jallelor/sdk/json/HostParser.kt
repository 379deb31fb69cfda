package com.jallelor.sdk.json

internal object HostParser {

    /** The host of the url, without its scheme, port or path. */
    fun extractHost(str: String): String {
        val uri = java.net.URI(str)
        val host = uri.host ?: uri.authority?.substringAfterLast('@')?.substringBefore(':') ?: ""
        return host
    }
}
