/*
 * Copies the settings of an MRTDReadRequest onto an existing MRTDConfiguration and maps the
 * builder's option enums onto the model's preference types. copyInto overwrites each listed
 * setting on the target and returns that same target instance. The access-control priority comes
 * from the option together with the PACE flag. The two public mapping functions are independent of
 * copyInto and return null for any input they do not map.
 */
package nl.galtatia.nfcjmrtd

import nl.galtatia.mrtd.model.AccessControlPreference
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.AccessControlOption
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder.ExtendedLengthAPDUPreference

internal class MRTDReadRequestConverter {
    fun copyInto(
        mrtdReadRequest: MRTDReadRequest,
        targetMRTDConfiguration: MRTDConfiguration,
    ) = targetMRTDConfiguration
        .apply {
            setAAEnabled(mrtdReadRequest.isAAEnabled)
            // A null list passes through as null; normalize handles empty lists and duplicates.
            setAllowedFIDs(mrtdReadRequest.allowedFIDs?.normalize())
            setBACByDefaultEnabled(mrtdReadRequest.isBACByDefaultEnabled)
            setCSCAKeyStoreTypeName(mrtdReadRequest.cscaKeyStoreType)
            setDebugModeEnabled(mrtdReadRequest.isDebugModeEnabled)
            setDocumentType(mrtdReadRequest.documentType)
            setDSCSEnabled(mrtdReadRequest.isDSCSEnabled)
            setEACCAEnabled(mrtdReadRequest.isEACCAEnabled)
            setExtendedLengthAPDUEnabled(mrtdReadRequest.isExtendedLengthAPDUEnabled)
            setExtendedLengthMaxBufferBlockSize(mrtdReadRequest.extendedLengthMaxBufferBlockSize)
            setNFCMinimalIsoDepTimeout(mrtdReadRequest.nfcMinimalIsoDepTimeout)
            setNFCReaderModePresenceCheckDelay(mrtdReadRequest.nfcReaderModePresenceCheckDelay)
            setPACEEnabled(mrtdReadRequest.isPACEEnabled)
            // This is computed from the same isPACEEnabled value passed to setPACEEnabled above,
            // so the priority matches the PACE flag unless an ONLY option fixes it.
            setAccessControlPriority(
                mrtdReadRequest.accessControlOption
                    .toAccessControlPriority(mrtdReadRequest.isPACEEnabled),
            )
        }

    /**
     * Null falls into else and maps to null.
     */
    fun toAccessControlPreference(accessControlOption: AccessControlOption?) =
        when (accessControlOption) {
            AccessControlOption.AUTO -> AccessControlPreference.AUTO
            AccessControlOption.BAC_PREFERRED -> AccessControlPreference.BAC_PREFERRED
            AccessControlOption.PACE_PREFERRED -> AccessControlPreference.PACE_PREFERRED
            AccessControlOption.BAC_ONLY -> AccessControlPreference.BAC_ONLY
            AccessControlOption.PACE_ONLY -> AccessControlPreference.PACE_ONLY
            else -> null
        }

    /**
     * Only AUTO and DISABLED are mapped; null gives null.
     */
    fun toExtendedLengthApduPreference(
        extendedLengthApduPreference: ExtendedLengthAPDUPreference?,
    ): nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference? =
        when (extendedLengthApduPreference) {
            ExtendedLengthAPDUPreference.AUTO -> nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference.AUTO
            ExtendedLengthAPDUPreference.DISABLED -> nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference.DISABLED
            else -> null
        }

    /**
     * BAC_ONLY and PACE_ONLY fix a single protocol. AUTO, the PREFERRED options and null order
     * both protocols by the PACE flag, so BAC_PREFERRED with PACE enabled still gives PACE_BAC.
     */
    private fun AccessControlOption?.toAccessControlPriority(
        paceEnabled: Boolean,
    ) = when (this) {
        AccessControlOption.BAC_ONLY -> MRTDConfiguration.AccessControlPriority.BAC
        AccessControlOption.PACE_ONLY -> MRTDConfiguration.AccessControlPriority.PACE
        else ->
            if (paceEnabled) {
                MRTDConfiguration.AccessControlPriority.PACE_BAC
            } else {
                MRTDConfiguration.AccessControlPriority.BAC_PACE
            }
    }

    /**
     * An empty list becomes null rather than empty, and duplicates are dropped in first-occurrence
     * order, so [1, 2, 1] becomes [1, 2].
     */
    private fun List<Short>.normalize(): List<Short>? =
        takeIf { it.isNotEmpty() }
            ?.distinct()
}
