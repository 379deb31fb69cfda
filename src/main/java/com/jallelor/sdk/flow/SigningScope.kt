/*
 * Implements SessionScope on a coroutine scope driven by the given dispatcher, which is
 * Dispatchers.Default unless another is passed. Every sign call returns a new empty array and the
 * crypto handle is always KeyType.UNSUPPORTED. One key object, built at construction, is handed
 * out for every key request.
 */
package com.jallelor.sdk.flow

import android.content.Context
import com.jallelor.sdk.crypto.KeyType
import com.jallelor.sdk.crypto.PublicKey
import com.jallelor.sdk.frame.SessionScope
import com.jallelor.sdk.utils.BaseCoroutineScope
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class SigningScope(
    appContext: Context,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseCoroutineScope(dispatcher), SessionScope {

    // Placeholder key with no content.
    class PublicKeyValue internal constructor() : PublicKey {

        override val der: ByteArray
            get() = ByteArray(0)

        override val pem: String
            get() = ""

    }

    /**
     * Built once per scope, so getPublicKey returns the same instance on every call.
     */
    private val publicKey: PublicKey = PublicKeyValue()

    private val keyType = KeyType.UNSUPPORTED
    var appContext: Context = appContext

    // Signing is not supported here, so the signature is always empty.
    override fun sign(data: ByteArray): ByteArray {
        return ByteArray(0)
    }

    override fun getCryptoHandle(): KeyType {
        return keyType
    }

    override fun getPublicKey(): PublicKey = publicKey

}
