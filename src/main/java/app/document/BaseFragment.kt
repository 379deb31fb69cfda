package app.document

import android.content.Context
import android.util.Base64
import app.http.StreamableBody
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec

/**
 * Transport security towards the connector server: request bodies encrypted to the server's
 * transport certificate, and the certificate checked against the configured pins.
 */
object BaseFragment {

    /**
     * The key of the local device and document databases (assets/ddata.csv, assets/metadata.enc):
     * the app's package name.
     */
    @JvmStatic
    fun deviceKey(context: Context): String = context.packageName

    private fun base64Url(bytes: ByteArray): String =
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)

    /**
     * The body as a JWE in compact form (RSA-OAEP-256 key wrap, A256GCM content), or null when it
     * cannot be encrypted to this certificate.
     */
    fun encryptBody(body: StreamableBody, certificate: Certificate): StreamableBody? {
        return try {
            val plain = ByteArrayOutputStream().also { body.writeTo(it) }.toByteArray()
            val random = SecureRandom()
            val key = ByteArray(32).also { random.nextBytes(it) }
            val iv = ByteArray(12).also { random.nextBytes(it) }
            val header = base64Url("{\"alg\":\"RSA-OAEP-256\",\"enc\":\"A256GCM\",\"cty\":\"${body.headers["Content-Type"] ?: "application/json"}\"}".toByteArray())
            val rsa = Cipher.getInstance("RSA/ECB/OAEPPadding")
            rsa.init(Cipher.ENCRYPT_MODE, certificate.publicKey,
                OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
            val aes = Cipher.getInstance("AES/GCM/NoPadding")
            aes.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
            aes.updateAAD(header.toByteArray(Charsets.US_ASCII))
            val sealed = aes.doFinal(plain)
            val jwe = listOf(header, base64Url(rsa.doFinal(key)), base64Url(iv),
                base64Url(sealed.copyOfRange(0, sealed.size - 16)), base64Url(sealed.copyOfRange(sealed.size - 16, sealed.size)))
                .joinToString(".").toByteArray(Charsets.US_ASCII)
            object : StreamableBody {
                override fun writeTo(stream: OutputStream) = stream.write(jwe)
                override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/jose")
            }
        } catch (e: GeneralSecurityException) {
            null
        }
    }

    /**
     * True when no pins are configured, or when the SHA-256 of the certificate's public key
     * ("sha256/" and Base64) is one of them.
     */
    fun hasValidPin(certificate: Certificate?, pins: Set<String>): Boolean {
        if (pins.isEmpty()) return true
        if (certificate == null) return false
        val hash = MessageDigest.getInstance("SHA-256").digest(certificate.publicKey.encoded)
        return pins.contains("sha256/" + Base64.encodeToString(hash, Base64.NO_WRAP))
    }
}
