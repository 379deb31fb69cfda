/*
 * Carries the chip authentication parameters sent by the connector and builds the HTTP request
 * that asks for them. createChallengeRequest posts the session id and DG14 contents as JSON to
 * getBlindedCAParameters, optionally replacing the body with an encrypted one. fromResponse then
 * turns the JSON reply into a ChipAuthChallenge, whose getters expose the key id, OID, ephemeral
 * public key and challenge through ChipAuthParams.
 */
package app.document

import android.util.Base64
import android.util.Log
import app.response.ConnectorResponse
import app.response.JsonPart
import app.http.StreamableBody
import connector.ChipAuthParams
import connector.ConnectorConfiguration
import http.HttpRequest
import org.json.JSONException
import org.json.JSONObject
import org.jmrtd.Util
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.net.MalformedURLException
import java.net.URL
import java.security.cert.Certificate

class ChipAuthChallenge(
    private val keyId: BigInteger?, private val oid: String,
    private val publicKey: ByteArray, private val challenge: ByteArray
) : ChipAuthParams {
    override fun getKeyId(): BigInteger? {
        return keyId
    }

    override fun getChallenge(): ByteArray {
        return challenge
    }

    override fun getEphemeralPublicKey(): ByteArray {
        return publicKey
    }

    override fun getOid(): String {
        return oid
    }

    override fun toString(): String {
        // The byte arrays are concatenated through their default toString, so the output shows
        // array identities rather than their contents.
        return "Params [keyId: " + getKeyId() +
                ", oid: " + getOid() +
                ", ephemeralPublicKey: " + getEphemeralPublicKey() +
                ", challenge: " + getChallenge() + "]"
    }

    companion object {
        fun fromResponse(response: ConnectorResponse): ChipAuthChallenge? {
            // The cast and the !! throw if the response is not a JsonPart or carries no JSON. Only
            // JSONException is caught below, so those failures reach the caller.
            val json: JSONObject = (response as JsonPart).json!!
            try {
                var keyIdString: String? = json.getString("keyId")
                // The server may send the literal text null for keyId, which getString returns as
                // a string. It is mapped to a real null so keyId stays null.
                if (keyIdString == "null") {
                    keyIdString = null
                }
                // A missing oid, pcdPublicKeyBytes or challengeBytes makes getString throw, which
                // ends in the null return below.
                val oid: String = json.getString("oid")
                val pubkeyString: String = json.getString("pcdPublicKeyBytes")
                val challengeString: String = json.getString("challengeBytes")
                var keyId: BigInteger? = null
                if (keyIdString != null) {
                    keyId = Util.os2i(
                        Base64.decode(
                            keyIdString,
                            Base64.DEFAULT
                        )
                    )
                }
                val pub: ByteArray = Base64.decode(pubkeyString, Base64.DEFAULT)
                val challenge: ByteArray = Base64.decode(
                    challengeString,
                    Base64.DEFAULT
                )
                return ChipAuthChallenge(keyId, oid, pub, challenge)
            } catch (e: JSONException) {
                Log.e("ChipAuthChallengeImpl", "Invalid JSON received", e)
                return null
            }
        }


        fun createChallengeRequest(
            connectorConfiguration: ConnectorConfiguration, sessionId: String?,
            dg14Contents: ByteArray?, transportEncryptionCert: Certificate?
        ):HttpRequest {
            var baseUrl: URL = connectorConfiguration.baseUrl
            try {
                // Resolving a relative name replaces the last path segment of baseUrl unless that
                // URL ends in a slash. For example, a path ending in /api/ gives
                // /api/getBlindedCAParameters, while /api gives /getBlindedCAParameters. On
                // failure, the unchanged base URL is used.
                baseUrl = URL(baseUrl, "getBlindedCAParameters")
            } catch (e: MalformedURLException) {
                Log.e(
                    "ChipAuthChallengeImpl",
                    "We should not be able to reach this point with a bad base URL",
                    e
                )
            }
            // The JSON is built only when writeTo runs, so sessionId and dg14Contents are captured
            // now but serialized at send time. A JSON error at that point surfaces as an
            // IOException from the write.
            var jsonBody: StreamableBody = object : StreamableBody {
                public override fun writeTo(out:OutputStream) {
                    val json: JSONObject = JSONObject()
                    try {
                        json.put("sessionId", sessionId)
                        // NO_WRAP keeps the Base64 text of DG14 free of line breaks inside the
                        // JSON string value.
                        json.put(
                            "dg14Contents",
                            Base64.encodeToString(dg14Contents, Base64.NO_WRAP)
                        )
                    } catch (e: JSONException) {
                        Log.e("ChipAuthChallengeImpl", "Unable to serialize to JSON", e)
                        throw IOException("Error writing JSON", e)
                    }
                    // The use block closes the writer, which also closes the output stream it
                    // wraps. No charset is given, so the platform default charset encodes the
                    // text.
                    OutputStreamWriter(out).use { outputStreamWriter ->
                        outputStreamWriter.write(
                            json.toString()
                        )
                        outputStreamWriter.flush()
                    }
                }

                // A new map is built on each call, so a caller that changes it does not affect
                // later calls.
                override fun getHeaders(): MutableMap<String, String> {
                    // Add required Content-Type header
                    val headers: MutableMap<String, String> =
                        HashMap<String, String>()
                    headers["Content-Type"] = "application/json"
                    return headers
                }
            }

            // Encrypt the request
            if (transportEncryptionCert != null) {
                // If encryptBody returns null, jsonBody keeps the plain JSON body, and that is
                // what the request sends.
                val encBody: StreamableBody? = BaseFragment.encryptBody(
                    jsonBody,
                    transportEncryptionCert
                )
                if (encBody != null) {
                    jsonBody = encBody
                }
            }

            return HttpRequest(baseUrl, connectorConfiguration, jsonBody)
        }
    }
}
