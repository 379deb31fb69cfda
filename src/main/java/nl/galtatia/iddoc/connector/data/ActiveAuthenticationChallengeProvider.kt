package nl.galtatia.iddoc.connector.data

import androidx.annotation.Keep

@Keep
interface ActiveAuthenticationChallengeProvider {
  /** returns null if there is no challenge */
  fun getAAChallenge(): ByteArray?
}
