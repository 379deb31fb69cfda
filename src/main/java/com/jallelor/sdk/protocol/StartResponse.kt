package com.jallelor.sdk.protocol

import android.content.Context
import com.google.protobuf.Value
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.ServerException
import com.jallelor.sdk.json.ProtoJsonConverter
import com.jallelor.sdk.model.ServerConfig

/** The server's answer to client_start: its configuration, or the error it gave. */
sealed class StartResponse {
    class Success(private val config: ServerConfig) : StartResponse() {
        fun getConfig(): ServerConfig = config
    }

    class Failure(private val error: JalleLorException) : StartResponse() {
        fun getError(): JalleLorException = error
    }

    companion object {
        /** An ack payload with an "error" field is a failure; any other struct is the configuration. */
        @JvmStatic
        fun parse(context: Context, data: Value): StartResponse {
            val json = ProtoJsonConverter.structToJson(data.structValue)
            return if (json.has("error")) {
                Failure(ServerException(context, json.getString("error")))
            } else {
                Success(ServerConfig(json))
            }
        }
    }
}
