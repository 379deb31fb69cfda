/*
 * Implements a Session whose device-assurance data comes from a SessionScope signer and the
 * current value of a StateFlow of SensorTypes. The signer's public key DER and a signature over
 * the UTF-8 token bytes are both computed once, when the object is built. Later getters
 * Base64-encode those cached bytes only while the signer's cryptoHandle is not
 * KeyType.UNSUPPORTED. Assurance modes and flags are rebuilt from the flow's value on every read.
 */
package com.jallelor.sdk.flow

import com.jallelor.sdk.codec.FeatureNames
import com.jallelor.sdk.core.SdkConfig
import com.jallelor.sdk.core.Session
import com.jallelor.sdk.crypto.KeyStoreException2
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.scan.ScanRequest
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.new_.VerificationMode
import com.jallelor.sdk.utils.Base64Encoder
import com.jallelor.sdk.utils.CoroutineUtils
import kotlinx.coroutines.flow.StateFlow

internal class SignedDeviceInfo(
    private val token: String,
    private val nativeBridgeRef: CameraSession,
    private val scanRequest: ScanRequest,
    private val assuranceFlow: StateFlow<SensorTypes>,
    private val signer: SessionScope,
    private val settingsRef: SdkConfig
) : Session {

    override val settings: SdkConfig
        get() = settingsRef
    /**
     * LIVENESS is added when the types contain 1 or 10; for example, types {4} give only
     * GENUINE_PRESENCE_ASSURANCE.
     */
    override val assuranceTypes: Array<VerificationMode>
        get() = if (assuranceFlow.value.types.contains(1) || assuranceFlow.value.types.contains(10)) arrayOf(
            VerificationMode.GENUINE_PRESENCE_ASSURANCE,
            VerificationMode.LIVENESS
        ) else arrayOf(
            VerificationMode.GENUINE_PRESENCE_ASSURANCE
        )

    /**
     * Five 0/1 slots in the fixed order 1, 10, 4, 9, 11; for example, types {10, 9} give [0, 1, 0,
     * 1, 0].
     */
    override val assuranceFlags: IntArray
        get() = intArrayOf(
            if (assuranceFlow.value.types.contains(1)) 1 else 0,
            if (assuranceFlow.value.types.contains(10)) 1 else 0,
            if (assuranceFlow.value.types.contains(4)) 1 else 0,
            if (assuranceFlow.value.types.contains(9)) 1 else 0,
            if (assuranceFlow.value.types.contains(11)) 1 else 0
        )
    override val nativeBridge: CameraSession
        get() {
            return nativeBridgeRef
        }

    override val assuranceInfo: String?
        get() {
            // Null is returned both for an unsupported key type and when encoding throws
            // KeyStoreException2, and only the latter is logged.
            return if (signer.cryptoHandle != KeyType.UNSUPPORTED) try {
                Base64Encoder.encode(
                    publicKeyDer
                )
            } catch (e: KeyStoreException2) {
                e.printStackTrace()
                IPLog.e(
                    CoroutineUtils.trace(this),
                    "Failed to add device assurance info:" + e.message
                )
                null
            } else null
        }
    private val publicKeyDer: ByteArray = signer.publicKey.der
    /**
     * The token is signed once per instance, so every read of signedAssuranceInfo encodes the same
     * bytes.
     */
    private val signature: ByteArray =
        signer.sign(getToken().toByteArray(charset("UTF-8")))
    override val signedAssuranceInfo: String?
        get() {
            return if (signer.cryptoHandle != KeyType.UNSUPPORTED) try {
                Base64Encoder.encode(
                    signature
                )
            } catch (e: KeyStoreException2) {
                e.printStackTrace()
                IPLog.e(
                    CoroutineUtils.trace(this),
                    "Failed to add device assurance info:" + e.message
                )
                null
            } else null
        }
    override val keyType: Int
        get() {
            // The numeric id is reported even when the key type is UNSUPPORTED.
            return signer.cryptoHandle.id
        }
    override val featureNames: Array<String>
        get() {
            return FeatureNames.of(scanRequest)
        }

    private fun getToken(): String {
        return token
    }
}
