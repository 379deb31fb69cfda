package com.jallelor.sdk.crypto

/** A public key in the two encodings the session sends: DER bytes and PEM text. */
interface PublicKey {
    val der: ByteArray
    val pem: String
}
