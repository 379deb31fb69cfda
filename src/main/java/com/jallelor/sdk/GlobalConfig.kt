package com.jallelor.sdk

import com.jallelor.sdk.model.ServerConfig

/** The server configuration of the current session, for the parts that are not handed it. */
object GlobalConfig {
    @Volatile
    var current: ServerConfig? = null
        private set

    @JvmStatic
    fun update(config: ServerConfig) {
        current = config
    }
}
