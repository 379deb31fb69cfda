package com.jallelor.sdk.codec

import org.json.JSONObject

/** The codec settings the server sends, as read from its JSON. */
class ConfigData {
    val values: MutableMap<String, Any> = LinkedHashMap()

    fun load(json: JSONObject) {
        json.keys().forEach { key -> values[key] = json.get(key) }
    }
}
