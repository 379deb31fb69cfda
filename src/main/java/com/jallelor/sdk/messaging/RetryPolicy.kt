/*
 * Marks a MixedHolder retryable only when its text equals one of two codes.
 */
package com.jallelor.sdk.messaging

import com.jallelor.sdk.capture2.Holder

internal object RetryPolicy {

    @JvmStatic
    fun isRetryable(holder: Holder.MixedHolder): Boolean {
        val userTimeout: String = "user_timeout"

        val notSupported: String = "not_supported"
        // Exact, case-sensitive comparison; anything else returns false.
        if (holder.getText() == userTimeout || holder.getText() == notSupported) {
            return true
        }
        return false
    }
}
