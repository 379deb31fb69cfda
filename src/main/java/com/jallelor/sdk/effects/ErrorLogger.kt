/*
 * Passes an integer code to the logger of the current SDK provider.
 */
package com.jallelor.sdk.effects

import com.jallelor.sdk.SdkProvider

internal object ErrorLogger {

    @JvmStatic
    fun logMessage(code: Int) {
        // Throws IllegalStateException when no provider is current.
        val provider = checkNotNull(SdkProvider.current())
        provider.logger().log(code)
    }
}
