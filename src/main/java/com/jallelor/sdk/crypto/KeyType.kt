package com.jallelor.sdk.crypto

/** The kind of device key that signs the frames; UNSUPPORTED when the device has none. */
enum class KeyType(val id: Int) {
    EC(1),
    UNSUPPORTED(0),
}
