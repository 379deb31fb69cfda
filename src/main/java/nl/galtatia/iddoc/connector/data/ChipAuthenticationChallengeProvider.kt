/*
 * A source of chip authentication challenges keyed by key id; getCAChallenge may return null.
 */
package nl.galtatia.iddoc.connector.data

import androidx.annotation.Keep
import connector.ChipAuthParams

@Keep
interface ChipAuthenticationChallengeProvider {
  fun requestCAChallenge(keyId: ByteArray)
  fun getCAChallenge(keyId: ByteArray): ChipAuthParams?
}
