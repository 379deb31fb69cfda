/*
 * Holds the settings for one chip read, made by MRTDReadRequestBuilder through its internal
 * constructor: session, access key, access control and APDU preferences, CSCA stores, keystore
 * type and resume flag are kept as given. The remaining settings come from a private
 * MRTDConfiguration and are read through the getters below, which replace missing values with
 * defaults so callers never see null except for the FID list and document type.
 */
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
     * Passed through with no default, so a null list stays distinct from an empty one.
     */
    internal val allowedFIDs: List<Short>? get() {
        return mrtdConfiguration.allowedFIDs
    }

    internal val documentType: DocumentType? get() {
        return mrtdConfiguration.documentType
    }

    /**
     * An unset value becomes 0, and the same holds for the two timing getters below.
     */
    internal val extendedLengthMaxBufferBlockSize: Int get() {
        return mrtdConfiguration.extendedLengthMaxBufferBlockSize ?: 0
    }

    internal val nfcMinimalIsoDepTimeout: Int get() {
        return mrtdConfiguration.nfcMinimalIsoDepTimeout ?: 0
    }

    internal val nfcReaderModePresenceCheckDelay: Int get() {
        return mrtdConfiguration.nfcReaderModePresenceCheckDelay ?: 0
    }

    /**
     * This flag and every flag below read an unset configuration value as false, so a feature is
     * on only when the configuration holds true.
     */
    internal val isAAEnabled: Boolean get() {
        return mrtdConfiguration.aaEnabled ?: false
    }

    internal val isBACByDefaultEnabled: Boolean get() {
        return mrtdConfiguration.bacByDefaultEnabled ?: false
    }

    internal val isDSCSEnabled: Boolean get() {
        return mrtdConfiguration.dscsEnabled ?: false
    }

    internal val isDebugModeEnabled: Boolean get() {
        return mrtdConfiguration.debugModeEnabled ?: false
    }

    internal val isEACCAEnabled: Boolean get() {
        return mrtdConfiguration.eaccaEnabled ?: false
    }

    internal val isExtendedLengthAPDUEnabled: Boolean get() {
        return mrtdConfiguration.extendedLengthAPDUEnabled ?: false
    }

    internal val isPACEEnabled: Boolean get() {
        return mrtdConfiguration.paceEnabled ?: false
    }

}
