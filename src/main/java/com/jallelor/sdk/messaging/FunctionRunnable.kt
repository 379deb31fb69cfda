/*
 * Wraps a Kotlin lambda as a Runnable for Java executors.
 */
package com.jallelor.sdk.messaging

internal class FunctionRunnable(
    private val callback: () -> Unit
) : Runnable {
    override fun run() {
        callback.invoke()
    }
}
