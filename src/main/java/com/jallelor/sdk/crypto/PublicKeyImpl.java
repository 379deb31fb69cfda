/*
 * Wraps a java.security.PublicKey and exposes it as DER bytes or as PEM text. getPem builds on
 * getDer: it base64-encodes the DER bytes and frames them with BEGIN and END PUBLIC KEY lines.
 */
package com.jallelor.sdk.crypto;

import androidx.annotation.Keep;

import com.jallelor.sdk.utils.Base64Encoder;

/**
 * The androidx Keep annotation stops code shrinking from removing or renaming this class.
 */
@Keep
public class PublicKeyImpl implements PublicKey {

    private final java.security.PublicKey key;

    /**
     * Package-private, so only code in com.jallelor.sdk.crypto can wrap a key.
     */
    PublicKeyImpl(java.security.PublicKey key) {
        this.key = key;
    }

    @Override // com.jallelor.sdk.crypto.PublicKey
    public byte[] getDer() {
        byte[] encoded = this.key.getEncoded();
        return encoded;
    }

    @Override // com.jallelor.sdk.crypto.PublicKey
    public String getPem() {
        String base64 = Base64Encoder.encode(getDer());
        StringBuilder sb = new StringBuilder();
        sb.append("-----BEGIN PUBLIC KEY-----");
        sb.append('\n');
        sb.append(base64);
        sb.append('\n');
        sb.append("-----END PUBLIC KEY-----");
        return sb.toString();
    }
}
