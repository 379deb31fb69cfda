/*
 * Wraps one server-issued authentication challenge as a Challenge. It can only be built through
 * fromJson, and it is Serializable so the session id, challenge bytes and token can be passed
 * along together.
 */
package app.document

import android.util.Base64
import connector.Challenge
import org.json.JSONObject
import java.io.Serializable

class AuthChallenge private constructor(
    private val sessionId: String, challenge: ByteArray, private val expiryTime: Long,
    private val serverTimeOffsetMS: Long, val jwtToken: String
) :
    Challenge, Serializable {
    private val challenge: ByteArray

    init {
        this.challenge = challenge
    }

    override fun getChallenge(): ByteArray {
        return challenge
    }

    override fun getSessionId(): String {
        return sessionId
    }

    companion object {
        fun fromJson(challenge: JSONObject, serverTimeOffsetMS: Long): AuthChallenge {
            // The opt getters return defaults instead of throwing when a key is absent, so a
            // missing expiryTime becomes 0 and the other fields fall back to their defaults.
            val data: ByteArray = Base64.decode(challenge.optString("challenge"), Base64.DEFAULT)
            val expiryTime: Long = challenge.optLong("expiryTime", 0)
            val sessionId: String = challenge.optString("sessionId")
            val jwtToken: String = challenge.optString("jwtToken")
            return AuthChallenge(sessionId, data, expiryTime, serverTimeOffsetMS, jwtToken)
        }
    }

}
