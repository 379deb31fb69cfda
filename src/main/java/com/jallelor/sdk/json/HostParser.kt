package com.jallelor.sdk.json

internal object HostParser {

    /** Strips an `https://` or `wss://` scheme and returns the part before the first `/`. */
    fun extractHost(str: String): String {
        val host = str.replace("https://", "").replace("wss://", "")
            .split("/")[0]
        return host
    }
}
