/*
 * Mutable settings holder for extended-length APDUs and IsoDep timeouts, kept from code shrinking
 * by @Keep.
 */
package nl.galtatia.nfcjmrtd

import androidx.annotation.Keep

@Keep
class InternalConfiguration {

    var extendedLengthAPDUEnabled: Boolean? = null

    var nfcMinimalIsoDepTimeout: Int = 0

    var extendedLengthMaxBufferBlockSize: Int = 0x07D0

}
