/*
 * Parses the server's challenge-list reply into AuthChallenge objects that all share the same
 * server clock offset. It returns null instead of throwing when the JSON is malformed.
 */
package app.document

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AuthChallenges private constructor(private val challenges: MutableList<AuthChallenge>) {
    fun getChallenges(): MutableList<AuthChallenge> {
        return challenges
    }

    companion object {
        fun fromJson(json: JSONObject, serverTimeOffsetMS: Long): AuthChallenges? {
            try {
                val challenges: MutableList<AuthChallenge> = ArrayList<AuthChallenge>()

                // If value is absent or not an array, the method returns null for the whole
                // result. An empty array still yields an empty list, which callers must check for
                // themselves.
                val array: JSONArray = json.getJSONArray("value")
                val size: Int = array.length()
                for (i in 0..<size) {
                    val challenge: AuthChallenge = AuthChallenge.fromJson(
                        array.getJSONObject(i),
                        serverTimeOffsetMS
                    )
                    challenges.add(challenge)
                }
                return AuthChallenges(challenges)
            } catch (e: JSONException) {
                Log.e("ActAuthChallenges", "Unable to deserialize AA challenges", e)
                return null
            }
        }
    }
}
