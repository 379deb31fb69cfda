/*
 * Encodes bytes as one unbroken line of Base64 using Android's Base64.
 */
package com.jallelor.sdk.utils

import android.util.Base64

object Base64Encoder {
    /** Base64 without line breaks. */
    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
