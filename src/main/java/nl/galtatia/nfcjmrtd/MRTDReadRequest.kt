package nl.galtatia.nfcjmrtd

import androidx.annotation.Keep
import nl.galtatia.cert.TrustedCertStore
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.AccessControlOption
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.ExtendedLengthAPDUPreference
import org.jmrtd.AccessKeySpec

/**
 * Class representing a request to read a Machine Readable Travel Document.
 */
@Keep
class MRTDReadRequest internal constructor(
    internal val readIDSession: ReadIDSession,
    internal val accessKeySpec: AccessKeySpec,
    internal val accessControlOption: AccessControlOption?,
    internal val extendedLengthAPDUPreference: ExtendedLengthAPDUPreference?,
    private val mrtdConfiguration: MRTDConfiguration,
    internal val trustedCertStores: Collection<TrustedCertStore>,
    internal val cscaKeyStoreType: String?,
    internal val allowResumeNFCReading: Boolean,
) {

    /**
     * Null is passed through unchanged, unlike the numeric and flag getters below, which replace
     * an absent value with a default.
     */
    internal fun getAllowedFIDs(): List<Short?>? {
        return mrtdConfiguration.allowedFIDs
    }

    internal fun getDocumentType(): DocumentType? {
        return mrtdConfiguration.documentType
    }

    /**
     * A size absent from the configuration reads as 0 here. The same applies to the two timeout
     * and delay getters below.
     */
    internal fun getExtendedLengthMaxBufferBlockSize(): Int {
        return mrtdConfiguration.extendedLengthMaxBufferBlockSize ?: 0
    }

    internal fun getNfcMinimalIsoDepTimeout(): Int {
        return mrtdConfiguration.nfcMinimalIsoDepTimeout ?: 0
    }

    internal fun getNfcReaderModePresenceCheckDelay(): Int {
        return mrtdConfiguration.nfcReaderModePresenceCheckDelay ?: 0
    }

    /**
     * An absent flag reads as false, so each feature below is on only when the configuration
     * explicitly holds true.
     */
    internal fun isAAEnabled(): Boolean {
        return mrtdConfiguration.aaEnabled ?: false
    }

    internal fun isBACByDefaultEnabled(): Boolean {
        return mrtdConfiguration.bacByDefaultEnabled ?: false
    }

    internal fun isDSCSEnabled(): Boolean {
        return mrtdConfiguration.dscsEnabled ?: false
    }

    internal fun isDebugModeEnabled(): Boolean {
        return mrtdConfiguration.debugModeEnabled ?: false
    }

    internal fun isEACCAEnabled(): Boolean {
        return mrtdConfiguration.eaccaEnabled ?: false
    }

    internal fun isExtendedLengthAPDUEnabled(): Boolean {
        return mrtdConfiguration.extendedLengthAPDUEnabled ?: false
    }

    internal fun isPACEEnabled(): Boolean {
        return mrtdConfiguration.paceEnabled ?: false
    }

}
