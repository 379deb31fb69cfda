/*
 * Builds an MRTDConfiguration for one document read from values given through chained setters,
 * with build() as the only output. build() starts from fixed defaults, then applies these in
 * order: the document type, the allowed FIDs, the extended-length APDU decision, the
 * access-control choice, the debug flag, and finally any InternalConfiguration overrides, so later
 * steps win over earlier ones. The decisions use the looked-up document metadata in accessInfo and
 * per-session state read from NfcStateStore (attempt count and failed access). The session, access
 * key and document type must be set before build(), or it throws.
 */
package nl.galtatia.nfcjmrtd

import docmetadata.DocumentLookupResult
import metadatadb.AccessControlLimitationType
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.AccessControlOption
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.ExtendedLengthAPDUPreference
import org.jmrtd.AccessKeySpec
import passport.NfcStateStore

internal class MRTDConfigurationBuilder {
    private var readIDSession: ReadIDSession? = null
    private var accessKey: AccessKeySpec? = null
    private var accessControlOption: AccessControlOption? = null
    private var extendedLengthApduPreference: ExtendedLengthAPDUPreference? = null
    private var documentType: DocumentType? = null
    private var aaEnabled: Boolean? = null
    private var eaccaEnabled: Boolean? = null
    /**
     * Null leaves the allowed FIDs of the created configuration untouched, because build() applies
     * this list only when it is set.
     */
    private var allowedFIDs: ArrayList<Short>? = null
    private var debugModeEnabled = false
    /**
     * Optional overrides applied last in build(), after the extended-length and access-control
     * decisions have been made.
     */
    private var internalConfiguration: InternalConfiguration? = null
    /**
     * Its metadata supplies both the extended-length support flag and the access-control
     * limitation; a null lookup means extended length is treated as unsupported and no limitation
     * applies.
     */
    private var accessInfo: DocumentLookupResult? = null

    fun setAccessInfo(accessInfo: DocumentLookupResult?): MRTDConfigurationBuilder {
        this.accessInfo = accessInfo
        return this
    }

    fun setAAEnabled(aaEnabled: Boolean?): MRTDConfigurationBuilder {
        this.aaEnabled = aaEnabled
        return this
    }

    fun setAllowedFIDs(allowedFIDs: ArrayList<Short>?): MRTDConfigurationBuilder {
        this.allowedFIDs = allowedFIDs
        return this
    }

    fun setDocumentType(documentType: DocumentType?): MRTDConfigurationBuilder {
        this.documentType = documentType
        return this
    }

    fun setReadIDSession(readIDSession: ReadIDSession): MRTDConfigurationBuilder {
        this.readIDSession = readIDSession
        return this
    }

    fun setInternalConfiguration(internalConfiguration: InternalConfiguration?): MRTDConfigurationBuilder {
        this.internalConfiguration = internalConfiguration
        return this
    }

    fun setAccessControlOption(accessControlOption: AccessControlOption?): MRTDConfigurationBuilder {
        this.accessControlOption = accessControlOption
        return this
    }

    fun setExtendedLengthApduPreference(preference: ExtendedLengthAPDUPreference?): MRTDConfigurationBuilder {
        this.extendedLengthApduPreference = preference
        return this
    }

    fun setAccessKey(accessKey: AccessKeySpec): MRTDConfigurationBuilder {
        this.accessKey = accessKey
        return this
    }

    fun setDebugModeEnabled(debugModeEnabled: Boolean): MRTDConfigurationBuilder {
        this.debugModeEnabled = debugModeEnabled
        return this
    }

    fun setEACCAEnabled(eaccaEnabled: Boolean?): MRTDConfigurationBuilder {
        this.eaccaEnabled = eaccaEnabled
        return this
    }

    fun build(): MRTDConfiguration {
        val session = readIDSession
        val accessKey = this.accessKey
        val documentType = this.documentType
        // Only these three are required; every other input is optional and falls back to the
        // defaults of createDefaultConfiguration.
        if (session == null || accessKey == null || documentType == null) {
            throw IllegalArgumentException("ReadIDSession, AccessKey and DocumentType must not be null")
        }
        return createDefaultConfiguration().also { config ->
            config.documentType = documentType
            allowedFIDs?.let { config.setAllowedFIDs(it) }
            applyExtendedLengthApdu(config, session, extendedLengthApduPreference)
            applyAccessControl(
                config = config,
                accessKey = accessKey,
                accessControlOption = accessControlOption,
                accessControlLimitationType = resolveAccessControlOption(),
                session = session,
            )
            config.setDebugModeEnabled(debugModeEnabled)
            // This runs last, so a non-null extendedLengthAPDUEnabled in the internal
            // configuration overrides the result of applyExtendedLengthApdu, together with its
            // buffer size.
            copyInternalConfiguration(config, internalConfiguration)
        }
    }

    /**
     * The baseline has BAC on, PACE off, extended length off with a block size of 2000, and AA and
     * EACCA on; the later steps in build() may change each of these.
     */
    private fun createDefaultConfiguration(): MRTDConfiguration =
        MRTDConfiguration.createMRTDConfiguration().apply {
            setBACByDefaultEnabled(true)
            setPACEEnabled(false)
            setExtendedLengthMaxBufferBlockSize(EXTENDED_LENGTH_DEFAULT_BUFFER_SIZE)
            setExtendedLengthAPDUEnabled(false)
            setAAEnabled(true)
            setEACCAEnabled(true)
        }

    private fun copyInternalConfiguration(
        config: MRTDConfiguration,
        internalConfiguration: InternalConfiguration?,
    ) {
        internalConfiguration ?: return
        // The buffer size is copied only together with a non-null enable flag, so a size given on
        // its own is ignored.
        if (internalConfiguration.extendedLengthAPDUEnabled != null) {
            config.setExtendedLengthAPDUEnabled(internalConfiguration.extendedLengthAPDUEnabled)
            config.setExtendedLengthMaxBufferBlockSize(internalConfiguration.extendedLengthMaxBufferBlockSize)
        }
        // Zero counts as unset and keeps the timeout the created configuration already has.
        if (internalConfiguration.nfcMinimalIsoDepTimeout != 0) {
            config.setNFCMinimalIsoDepTimeout(internalConfiguration.nfcMinimalIsoDepTimeout)
        }
    }

    private fun applyAccessControl(
        config: MRTDConfiguration,
        accessKey: AccessKeySpec,
        accessControlOption: AccessControlOption?,
        accessControlLimitationType: AccessControlLimitationType?,
        session: ReadIDSession,
    ) {
        // UNKNOWN results when no option was set; it falls to else and keeps the defaults of BAC
        // on and PACE off.
        when (resolveAccessControlType(accessKey, accessControlOption, accessControlLimitationType)) {
            AccessControlType.BAC, AccessControlType.BAP -> {
                config.setBACByDefaultEnabled(true)
                config.setPACEEnabled(false)
            }

            AccessControlType.PACE -> {
                config.setBACByDefaultEnabled(true)
                config.setPACEEnabled(true)
            }

            else -> Unit
        }
        // Invert the PACE setting when the session state asks for it
        if (NfcStateStore.hasFailedAccess(session)) {
            // For example, a BAC result with PACE off becomes PACE on after a failed access, and a
            // PACE result becomes PACE off.
            config.setPACEEnabled(config.getPACEEnabled().not())
        }
        // A null flag keeps the enabled default from createDefaultConfiguration.
        aaEnabled?.let(config::setAAEnabled)
        eaccaEnabled?.let(config::setEACCAEnabled)
    }

    private fun resolveAccessControlType(
        accessKey: AccessKeySpec,
        accessControlOption: AccessControlOption?,
        accessControlLimitationType: AccessControlLimitationType?,
    ) = when (accessControlOption) {
        // AUTO and BAC_PREFERRED give BAC unless the metadata says NO_BAC, and a null limitation
        // also gives BAC.
        AccessControlOption.AUTO, AccessControlOption.BAC_PREFERRED ->
            if (accessControlLimitationType != AccessControlLimitationType.NO_BAC) {
                AccessControlType.BAC
            } else {
                AccessControlType.PACE
            }

        AccessControlOption.PACE_ONLY -> AccessControlType.PACE
        // For example, PACE_PREFERRED with limitation NO_PACE gives BAC, and with NO_BAC or null
        // it gives PACE; the two ONLY options ignore the limitation.
        AccessControlOption.PACE_PREFERRED ->
            if (accessControlLimitationType != AccessControlLimitationType.NO_PACE) {
                AccessControlType.PACE
            } else {
                AccessControlType.BAC
            }

        AccessControlOption.BAC_ONLY -> AccessControlType.BAC
        null -> AccessControlType.UNKNOWN
        else -> AccessControlType.UNKNOWN
    }

    private fun applyExtendedLengthApdu(
        config: MRTDConfiguration,
        session: ReadIDSession,
        preference: ExtendedLengthAPDUPreference?,
    ) {
        // A missing accessInfo or metadata, or a null flag, counts as not supported.
        val extendedLengthApduSupported =
            accessInfo
                ?.metadata
                ?.extendedLengthApduSupported ?: false
        config.setExtendedLengthAPDUEnabled(
            isExtendedLengthApduEnabled(
                attemptCount = NfcStateStore.getAttemptCount(session),
                extendedLengthApduPreference = preference,
                canElFromCan = extendedLengthApduSupported,
            ),
        )
    }

    /**
     * This is true only when all three conditions hold. For example, an AUTO preference with
     * support but attemptCount 1 gives false, so any attempt after the first gets false here, and
     * a null or DISABLED preference gives false.
     */
    private fun isExtendedLengthApduEnabled(
        attemptCount: Int,
        extendedLengthApduPreference: ExtendedLengthAPDUPreference?,
        canElFromCan: Boolean,
    ) =
        extendedLengthApduPreference == ExtendedLengthAPDUPreference.AUTO &&
            canElFromCan && attemptCount == 0

    /**
     * The primary limitation wins and the fallback is used only when the primary is null; the
     * result is null when accessInfo or its metadata is absent.
     */
    private fun resolveAccessControlOption(): AccessControlLimitationType? =
        accessInfo
            ?.metadata
            ?.let { value -> value.accessControlLimitation ?: value.fallbackAccessControlLimitation }

    companion object {
        /**
         * Default extended-length block size set by createDefaultConfiguration.
         */
        private const val EXTENDED_LENGTH_DEFAULT_BUFFER_SIZE = 2_000
    }
}
