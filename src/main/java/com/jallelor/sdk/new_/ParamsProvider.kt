package com.jallelor.sdk.new_

import android.content.Context
import com.jallelor.sdk.core.SdkConfig

/** The parameters a session's requests carry. */
object ParamsProvider {
    /** The session token and the app that runs the SDK. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getParamsAsMap(context: Context, token: String, config: SdkConfig): Map<String, Any?>? =
        mapOf("token" to token, "app" to context.packageName)

    /** The hint shown while the capture is processed: the server's hint for the session. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun buildParams(context: Context, transport: String, progress: Double, clock: VerificationMode): String = transport
}
