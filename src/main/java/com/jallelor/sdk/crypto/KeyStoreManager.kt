package com.jallelor.sdk.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec

/**
 * The device key in the Android KeyStore: an EC P-256 key made on first use, whose public half the
 * session sends and whose private half signs the token and the frames (SHA256withECDSA).
 */
class KeyStoreManager private constructor(private val privateKey: PrivateKey, val publicKey: PublicKey) {
    private val keyType = KeyType.EC

    fun sign(message: ByteArray): ByteArray =
        try {
            Signature.getInstance("SHA256withECDSA").run {
                initSign(privateKey)
                update(message)
                sign()
            }
        } catch (e: Exception) {
            throw KeyStoreException2(e.message, e)
        }

    companion object {
        private const val KEY_STORE = "AndroidKeyStore"
        private const val ALIAS = "jallelor_device_key"

        @JvmStatic
        fun create(context: Context): KeyStoreManager =
            try {
                val store = KeyStore.getInstance(KEY_STORE).apply { load(null) }
                if (!store.containsAlias(ALIAS)) {
                    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEY_STORE).apply {
                        initialize(
                            KeyGenParameterSpec.Builder(ALIAS, KeyProperties.PURPOSE_SIGN)
                                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                                .setDigests(KeyProperties.DIGEST_SHA256)
                                .build()
                        )
                    }.generateKeyPair()
                }
                val entry = store.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
                KeyStoreManager(entry.privateKey, PublicKeyImpl(entry.certificate.publicKey))
            } catch (e: Exception) {
                throw KeyStoreException2(e.message, e)
            }

        @JvmStatic
        fun keyTypeOf(manager: KeyStoreManager): KeyType? = manager.keyType
    }
}
