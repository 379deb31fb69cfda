/*
 * Wraps a key store manager built from the Android context when the signer is constructed, and
 * hands key type, public key and signing requests to it. If building the manager throws
 * KeyStoreException2, the error is logged and rethrown, so the signer itself fails to construct.
 */
package com.jallelor.sdk.flow

import android.content.Context
import com.jallelor.sdk.crypto.KeyStoreException2
import com.jallelor.sdk.crypto.KeyStoreManager
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.crypto.PublicKey
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.logTag
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Signs data with the key held by the key store manager and exposes its public key and key type.
 */
internal class KeyStoreSigner(
    private val context: Context,
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : BaseCoroutineScope(coroutineDispatcher), SessionScope {
    private val keyManager: KeyStoreManager =
        try {
            KeyStoreManager.create(context)
        } catch (e: KeyStoreException2) {
            e.printStackTrace()
            IPLog.w(logTag(this), "Key Store Manager unavailable: " + e.localizedMessage)
            // Rethrowing means no signer can exist without a working manager.
            throw e
        }
    /**
     * A null key type from the manager is reported as KeyType.UNSUPPORTED, so callers never
     * receive null.
     */
    override fun getCryptoHandle(): KeyType = KeyStoreManager.keyTypeOf(keyManager) ?: KeyType.UNSUPPORTED
    override fun getPublicKey(): PublicKey = keyManager.publicKey
    /**
     * Calls the manager directly, without switching to the coroutine dispatcher.
     */
    override fun sign(message: ByteArray): ByteArray = keyManager.sign(message)
}
