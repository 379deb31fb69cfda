package com.jallelor.sdk.model

import org.json.JSONObject

/** The session configuration that the server returns for client_start. */
class ServerConfig(val values: JSONObject)
