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
}
