package com.jallelor.sdk.core

import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.new_.VerificationMode

/** What the client tells the server at client_start about the device and its signing key. */
interface Session {
    val settings: SdkConfig
    val assuranceTypes: Array<VerificationMode>
    val assuranceFlags: IntArray
    val nativeBridge: CameraSession
    val assuranceInfo: String?
    val signedAssuranceInfo: String?
    val keyType: Int
    val featureNames: Array<String>
}
