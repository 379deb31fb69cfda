/*
 * Gathers telemetry about an NFC document read and passes it to a RemoteLogger, and copies some
 * results (chip types, device info, NFC find and read times, chip-read flag) onto the shared
 * ReadIDSession. Each public method covers one phase of a read: tag discovery and tech list,
 * IsoDep limits, the read attempt and its configuration, access control and verification status,
 * buffered data groups, and the final result or failure. Private mappers turn library and
 * metadata-database enums into the logging model's enums, giving null for values they do not
 * handle. After a read result, a document-version lookup in the metadata database is sent back
 * through logDocumentMetadata, so database and server metadata are logged the same way.
 */
package nl.galtatia.nfcjmrtd

import android.content.Context
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.BatteryManager
import android.os.PowerManager
import android.util.Log
import app.allavo.mapper.MetadataDatabaseProvider
import metadatadb.AccessControlLimitationType
import metadatadb.ChipSupport
import metadatadb.DocumentVersion
import metadatadb.NfcReadLocation
import edl.ComFile
import edl.DataGroupSource
import edl.Dg12File
import docmetadata.DocumentLookupResult
import connector.ReadIDSessionVariant
import passport.Clock
import passport.Clock.StartTime
import passport.NfcStateStore
import passport.auth.ReadState
import passport.auth.ReaderConfig
import passport.auth.VerificationResult
import org.jmrtd.lds.SODFile as DataGroupBytesSource
import org.jmrtd.lds.LDSFile as DataGroupHolder
import org.jmrtd.lds.icao.DG11File as Dg11File
import org.jmrtd.lds.icao.DG1File as Dg1File
import org.jmrtd.lds.icao.COMFile as DocumentReadResult
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.logging.Level
import nl.galtatia.logging.MetricCategory
import nl.galtatia.logging.ScanSide
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.logging.data.ChipType as LoggingChipType
import nl.galtatia.mrtd.model.AccessControlLimitation
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.NFCReadLocation
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VerificationStatus

/**
 * The internal primary constructor takes every collaborator, so another logger, database provider
 * or request converter can be passed in; readIDSession is both read from and written to by the
 * methods below.
 */
class MRTDAnalyticsLogger internal constructor(
        private val readIDSession: ReadIDSession,
        private val remoteLogger: RemoteLogger,
        private val metadataDBProvider: MetadataDatabaseProvider,
        private val readRequestMapper: MRTDReadRequestConverter
) {
    /**
     * Builds the default collaborators from the Android context; the RemoteLogger is created for
     * the same session this instance writes to.
     */
    constructor(context: Context, readIDSession: ReadIDSession) :
            this(readIDSession,
                    RemoteLogger.create(context, readIDSession),
                    MetadataDatabaseProvider(context),
                    MRTDReadRequestConverter())

    fun logNfcServiceDied() {
        remoteLogger.logNFCServiceAbnormalPatternDetected(true)
    }

    fun sendLogs() {
        remoteLogger.send()
    }

    fun logTagFound() {
        remoteLogger.logTagFound()
    }

    fun logBatteryStatus(context: Context) {
        // Each system service is cast with as?, so if it is missing or of another type the method
        // returns and logs nothing.
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                ?: return
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
                ?: return
        // BATTERY_PROPERTY_CAPACITY is the remaining charge as an integer percent, passed on as a
        // float together with the power-save flag.
        val percentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        remoteLogger.logNFCBatteryStatus(powerManager.isPowerSaveMode, percentage.toFloat())
    }

    fun logTagInfo(tag: Tag) {
        val techList = tag.techList
        // A null or empty tech list gives nothing to classify, so neither the remote logger nor
        // the session chip is touched.
        if (techList == null || techList.isEmpty()) {
            return
        }

        // Tag tech entries are class names such as "android.nfc.tech.NfcA"; the text after the
        // last dot ("NfcA") is looked up as a ChipType, names the enum lacks become Unknown, null
        // or empty entries are dropped, and toSet merges duplicates.
        val chipTypes = techList
                .map { tech ->
                    when {
                        tech.isNullOrEmpty() -> null
                        else -> try {
                            ChipType.valueOf(tech.substringAfterLast("."))
                        } catch (e: IllegalArgumentException) {
                            ChipType.Unknown
                        }
                    }
                }
                .filterNotNull()
                .toSet()

        val hasNfcA = chipTypes.contains(ChipType.NfcA)
        val hasNfcB = chipTypes.contains(ChipType.NfcB)

        with(remoteLogger) {
            // The raw tech names are logged sorted so that equal tech lists give the same order
            // whatever order the tag reported.
            logNFCTagInfo(techList.toList().sortedBy { it }, hasNfcA, hasNfcB,
                    NfcStateStore.getAttemptCount(readIDSession))

            // The chip types go on the logger's chip object and, below, on the session chip; an
            // existing session chip is kept and only its chipTypes is replaced.
            getInitChip().let {
                it.setChipTypes(toChipTypes(chipTypes))
                log(it)
            }
        }
        readIDSession.chip = (readIDSession.chip ?: Chip()).apply { this.chipTypes = chipTypes }
    }

    private fun toChipTypes(set: Set<ChipType>): Array<LoggingChipType> {
        // Each type is converted on its own; two types that both map to UNKNOWN both appear in the
        // array.
        return set.map { toLoggingChipType(it) }.toTypedArray()
    }

    private fun toLoggingChipType(type: ChipType): LoggingChipType {
        // ChipType values without a matching branch here, Unknown among them, map to
        // LoggingChipType.UNKNOWN.
        return when (type) {
            ChipType.NfcA -> LoggingChipType.NFC_A
            ChipType.NfcB -> LoggingChipType.NFC_B
            ChipType.NfcF -> LoggingChipType.NFC_F
            ChipType.NfcV -> LoggingChipType.NFC_V
            ChipType.NfcBarcode -> LoggingChipType.NFC_BARCODE
            ChipType.IsoDep -> LoggingChipType.ISO_DEP
            ChipType.MifareClassic -> LoggingChipType.MIFARE_CLASSIC
            ChipType.MifareUltralight -> LoggingChipType.MIFARE_ULTRA_LIGHT
            ChipType.NdefFormatable -> LoggingChipType.NDEF_FORMATABLE
            ChipType.Ndef -> LoggingChipType.NDEF
            else -> LoggingChipType.UNKNOWN
        }
    }

    fun logDeviceInfo(dep: IsoDep?) {
        // Without an IsoDep connection there are no transceive limits to report.
        if (dep == null) {
            return
        }

        // The session's DeviceInfo is reused when present, so fields set elsewhere survive and
        // only the two IsoDep values are overwritten.
        val deviceInfo = (readIDSession.deviceInfo ?: DeviceInfo()).apply {
            this.extendedLengthApduSupported = dep.isExtendedLengthApduSupported
            this.maxTransceiveLength = dep.maxTransceiveLength
        }
        readIDSession.deviceInfo = deviceInfo
        remoteLogger.log(deviceInfo)
    }

    fun logDocumentMetadata(documentMetadataResult: DocumentLookupResult) {
        // Source and timestamp are logged before the null check, so a lookup that found no
        // metadata still records where it looked and when.
        remoteLogger.logDocumentMetaDataSource(documentMetadataResult.source)
        remoteLogger.logDocumentMetaDataCreationTimestamp(documentMetadataResult.timestamp)
        val metadata = documentMetadataResult.metadata ?: return
        remoteLogger.log(toNfcChipSupport(metadata.chipSupport))
        remoteLogger.log(toNfcReadLocation(metadata.nfcReadLocation))
        // The primary limitation wins; if it and the fallback are both null the converter returns
        // null and that null is logged.
        val limitation = metadata.accessControlLimitation
                ?: metadata.fallbackAccessControlLimitation
        val logged = toAccessControlLimitation(limitation)
        remoteLogger.log(logged)
        remoteLogger.logextendedLengthAPDUFallbackSupport(metadata.extendedLengthFallbackSupport)
    }

    fun handleException(exception: Exception) {
        // Walks the cause chain from the outer exception inward, matching the message
        // case-insensitively, and stops at the first hit so the NFC-service-died event is logged
        // at most once per call.
        var thrown: Throwable? = exception
        while (thrown != null) {
            if (thrown.message?.contains("nfcservice has died", true) == true) {
                logNfcServiceDied()
                break
            }
            thrown = thrown.cause
        }
    }

    fun logDataGroup(dataGroup: Any?, bytesSource: Any?, bytes: ByteArray?) {
        // Only the two COM file types are logged as parsed objects; any other dataGroup is ignored
        // here.
        when (dataGroup) {
            is DocumentReadResult -> remoteLogger.log(dataGroup)
            is ComFile -> remoteLogger.log(dataGroup)
        }

        if (bytes != null) {
            // The bytes are copied before being spread into the vararg; a bytesSource of any other
            // type reaches the logger as null.
            remoteLogger.log(bytesSource as? DataGroupBytesSource, *bytes.copyOf())
        }
    }

    fun logWarning(level: Level, e: Throwable) {
        remoteLogger.log(level, e)
    }

    fun logAccessControl(accessControlStatus: AccessControlStatus,
                         extendedReaderStatus: VerificationResult) {
        remoteLogger.log(accessControlStatus)
        logReaderStatus(MetricCategory.ACCESS_CONTROL, extendedReaderStatus)
    }

    fun logVerification(verificationStatus: VerificationStatus,
                        extendedReaderStatus: VerificationResult) {
        remoteLogger.log(verificationStatus)
        logReaderStatus(MetricCategory.VERIFICATION, extendedReaderStatus)
    }

    fun logReadFailure(mrtdReadRequest: MRTDReadRequest,
                       readerStartTime: StartTime,
                       readStartTime: StartTime?) {
        logReadTimes(mrtdReadRequest, ReadState.FAILED_FATAL, readerStartTime, readStartTime)
    }

    fun logReadAttempt(mrtdReadRequest: MRTDReadRequest,
                       coreVersionName: String,
                       versionName: String,
                       timeout: Int?) {
        // The read request is copied into a fresh MRTDConfiguration, which is logged within the
        // Lib and also supplies the priority and extended-length values for the attempt record.
        val config = readRequestMapper.copyInto(mrtdReadRequest, MRTDConfiguration())
        val lib = (readIDSession.lib ?: Lib()).apply {
            setCoreVersion(coreVersionName)
            setNFCVersion(versionName)
            setMRTDConfiguration(config)
        }
        remoteLogger.log(lib)

        // The resume flag is set on the configuration inside the logger's current message after
        // lib has been logged; if the message, its lib or its configuration is null the safe calls
        // skip it.
        remoteLogger.logMessage?.lib?.mrtdConfiguration?.setAllowResumeNFCReading(
                mrtdReadRequest.allowResumeNFCReading)

        remoteLogger.logNFCAttempt(config.accessControlPriority, config.extendedLengthAPDUEnabled,
                System.currentTimeMillis(), timeout)

        remoteLogger.log(readRequestMapper.toAccessControlPreference(mrtdReadRequest.accessControlOption))
        remoteLogger.log(readRequestMapper.toExtendedLengthApduPreference(mrtdReadRequest.extendedLengthAPDUPreference))

    }

    fun logReadResult(mrtdReadRequest: MRTDReadRequest, extendedReaderStatus: VerificationResult, readerStartTime: StartTime, readStartTime: StartTime?) {
        // The reader's final state decides whether times and the chip-read flag count as a success
        // in logReadTimes.
        val readState = extendedReaderStatus.state
        logReadTimes(mrtdReadRequest, readState, readerStartTime, readStartTime)
        logReaderStatus(MetricCategory.DOCUMENT, extendedReaderStatus)

        // A lost tag is compared by identity with the TAG_LOST reason and recorded as its own
        // event besides the status counts.
        if (extendedReaderStatus.state.errorReason === ReadState.ErrorReason.TAG_LOST) {
            remoteLogger.logTagLost()
        }

        // The document-version lookup only runs for sessions that are not a ReadIDSessionVariant.
        if (readIDSession !is ReadIDSessionVariant) {
            logDocumentVersion(readIDSession.documentContent)
        }
    }

    fun logReadData(readerConfig: ReaderConfig,
                    dataGroups: Map<Int, Any>,
                    dataGroupBytes: Map<Int, ByteArray>,
                    extendedReaderStatus: VerificationResult) {
        // The status-word counts feed both the fallback decision here and the per-code logging in
        // logReaderStatus.
        val statusWordCounts = extendedReaderStatus.entries
        remoteLogger.logNFCextendedLengthFallbackTriggered(
                needsExtendedLengthFallback(readerConfig, statusWordCounts))
        logReaderStatus(MetricCategory.LDS_BUFFERING, extendedReaderStatus)
        logDataGroups(dataGroups, dataGroupBytes)
    }

    private fun logDataGroups(dataGroups: Map<Int, Any>, dataGroupBytes: Map<Int, ByteArray>) {
        // Raw bytes are looked up by the same data group number; a group with no bytes entry is
        // still logged by the branches that do not need bytes.
        dataGroups.forEach { (dataGroupNumber, dataGroup) ->
            val bytes = dataGroupBytes[dataGroupNumber]
            // Dg1File and Dg11File are LDSFile types in JMRTD, so their branches must stay above
            // the DataGroupHolder branch or they would be logged only as raw files.
            when (dataGroup) {
                is Dg1File -> logOcrData(dataGroup, readIDSession.ocrSession, readIDSession.vizImages)
                is Dg11File -> {
                    // DG11 is logged together with DG1 from the same map; when no group 1 was
                    // read, null is passed.
                    val dg1 = dataGroups[1] as Dg1File?
                    remoteLogger.log(dataGroup, dg1)
                }
                is Dg12File -> {
                    // DG12 is logged with the MRZ from OCR, or null when the session has no OCR
                    // session.
                    val mrz = if (readIDSession.ocrSession != null) readIDSession.ocrSession.mrz else null
                    remoteLogger.log(dataGroup, mrz)
                }
                is DataGroupHolder -> {
                    if (bytes != null) remoteLogger.log(dataGroup, *bytes.copyOf())
                }
                is DataGroupSource -> {
                    if (bytes != null) remoteLogger.log(dataGroup, *bytes.copyOf())
                }
                else -> Log.w(LOGTAG, "Could not log DG$dataGroupNumber")
            }
        }
    }

    private fun needsExtendedLengthFallback(
            readerConfig: ReaderConfig,
            commandRetries: List<VerificationResult.Counts>): Boolean {
        // The second flag can only become true after an entry matching the first test, so the
        // order of entries counts: a -0x7000 entry that comes before every matching entry sets
        // nothing.
        var hasWrongLengthFallback = false
        var hasUnsupportedInstructionFallback = false
        commandRetries.forEach { entry ->
            val sw = entry.shortValue.toInt()
            // A bit test rather than equality: 0x6700 and 0x6A82 and 0x6700 give 0x6700 and
            // 0x6200, so the first matches and the second does not, while 0x6F00 also matches.
            if ((sw and 0x6700) == 0x6700) {
                hasWrongLengthFallback = true
            }
            // As a signed short -0x7000 has the 16-bit pattern 0x9000, so the comparison is made
            // on the sign-extended int.
            if (sw == (-0x7000)) {
                if (hasWrongLengthFallback) {
                    hasUnsupportedInstructionFallback = true
                }
            }
        }
        // Both conditions are needed: readRetries must exceed 256 and the ordered pair of status
        // words must have been seen.
        return readerConfig.readRetries > 0x100 && hasUnsupportedInstructionFallback
    }

    private fun logReadTimes(mrtdReadRequest: MRTDReadRequest,
                             readStatus: ReadState,
                             readerStartTime: StartTime,
                             readStartTime: StartTime?) {
        // READING and FAILED_CAN_CONTINUE both count as a successful chip read; every other state,
        // FAILED_FATAL from logReadFailure included, counts as a failure.
        val wasSuccessful = readStatus == ReadState.READING
                || readStatus == ReadState.FAILED_CAN_CONTINUE
        // Extended-length support is reported as true or as null, never false, so a failed read or
        // a request without extended length leaves it unknown.
        val extLength: Boolean? = if (wasSuccessful && mrtdReadRequest.isExtendedLengthAPDUEnabled) true else null

        // Without a read start time neither time is logged and the session's NFC timing is left as
        // it was.
        if (readStartTime != null) {
            // The find time runs from reader start to read start and the read time from read start
            // to now; for example a reader started at 100 ms, reading from 600 ms and ending at
            // 1900 ms gives 500 ms and 1300 ms.
            val findTime = readStartTime.elapsedSince(readerStartTime)
            val readTime = Clock.now().elapsedSince(readStartTime)
            remoteLogger.logNFCFindTime(findTime)
            if (wasSuccessful) {
                remoteLogger.logNFCReadTime(readTime)
            }
            val nfc = readIDSession.nfc ?: NFC()
            nfc.setFindTime(findTime)
            if (wasSuccessful) {
                nfc.setReadTime(readTime)
            }
            readIDSession.nfc = nfc
        }

        // The chip-read result is written to the logger's chip and to the session chip, whether or
        // not any times were available.
        remoteLogger.getInitChip().let {
            it.setChipRead(wasSuccessful)
            it.setExtendedLengthAPDUSupported(extLength)
            remoteLogger.log(it)
        }
        val chip = readIDSession.chip ?: Chip()
        chip.setChipRead(wasSuccessful)
        chip.setExtendedLengthAPDUSupported(extLength)
        readIDSession.chip = chip
    }

    private fun logReaderStatus(metricCategory: MetricCategory,
                                extendedReaderStatus: VerificationResult) {
        // One summary record per category; each status word is then logged separately with how
        // often it occurred.
        remoteLogger.log(metricCategory,
                extendedReaderStatus.count2,
                extendedReaderStatus.creationTime.toInt(),
                extendedReaderStatus.endTime.toInt(),
                extendedReaderStatus.startTime.toInt(),
                extendedReaderStatus.flags,
                extendedReaderStatus.mask,
                extendedReaderStatus.state.toString())

        // For example an entry with shortValue -0x7000 gives the int -28672, and masking with
        // 0xFFFF gives 0x9000, which is 36864.
        val unsignedIntCommandRetries = extendedReaderStatus.entries
        unsignedIntCommandRetries.forEach { entry ->
            // Status words are signed shorts; log them as unsigned values
            remoteLogger.logNFCCommunicationStatusCode(metricCategory, 0xFFFF and entry.shortValue.toInt(), entry.count)
        }
    }

    private fun logOcrData(dg1: Dg1File, ocrSession: OCRSession?, vizImages: VIZImages?) {
        val mrz = ocrSession?.mrz
        remoteLogger.log(dg1, mrz)

        // Each ScanSide gets its own record pairing DG1 with that side's VIZ MRZ and scores; a
        // side with no image or no stored scores is logged with nulls.
        ScanSide.values().forEach {
            remoteLogger.log(dg1, it, getVizMrzForSide(vizImages, it), getVizScores(it))
        }
    }

    /**
     * Scores are fetched by key from the session's internal state; a missing value or one that is
     * not a float[][] comes back as null through the as? cast.
     */
    private fun getVizScores(side: ScanSide) : Array<FloatArray>? {
        return when (side) {
            ScanSide.FRONT -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "viz_scores_front")
            ScanSide.BACK -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "viz_scores_back")
            ScanSide.CUSTOM -> ReadIDSessionInternalStateProxy.getInternalState(readIDSession, "viz_scores_custom")
            else -> null
        } as? Array<FloatArray>
    }

    private fun logDocumentVersion(content: DocumentContent?) {
        if (content == null) {
            return
        }
        // Every exception is caught and logged both locally and remotely, so a database problem
        // never stops the read result from being logged; the two specific catches must stay above
        // the general one.
        try {
            val metadataDb = metadataDBProvider.database
            val dgBirthYear = content.dateOfBirth
            val docExpiry = content.dateOfExpiry
            val docIssuer = content.issuingCountry
            val version: DocumentVersion?
            when (content) {
                is ICAODocumentContent -> version = metadataDb.getIcaoDocumentVersion(
                        content.documentCode, docIssuer, dgBirthYear, docExpiry)
                is EDLDocumentContent -> version = metadataDb.getDocumentVersion(
                        "D1", docIssuer, getDocumentVersionCode(content))
                else -> {
                    Log.w(LOGTAG, "Unsupported DocumentContent: " + content.javaClass
                            .simpleName)
                    return
                }
            }
            // The database result is labelled as client-side and stamped with the database
            // timestamp, then logged the same way as metadata obtained elsewhere; a null version
            // still logs source and timestamp.
            val lookupResult = DocumentLookupResult(
                    DocumentMetadata.Source.CLIENT, metadataDb.timestamp, version)
            logDocumentMetadata(lookupResult)
        } catch (e: GeneralSecurityException) {
            Log.w(LOGTAG, "Could not decrypt metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not decrypt metadata DB", e)
        } catch (e: IOException) {
            Log.w(LOGTAG, "Could not open metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not open metadata DB", e)
        } catch (e: Exception) {
            Log.w(LOGTAG, "Unexpected exception while trying to log document-version", e)
            remoteLogger.log(Level.WARNING, "Unexpected exception while trying to log document-version", e)
        }
    }

    private fun getDocumentVersionCode(edlContent: EDLDocumentContent): Int {
        // A licence without an SAI string counts as version 1.
        val sai = edlContent.getSAIString() ?: return 1
        val capitalizedSai = sai.uppercase(Locale.getDefault())
        // The shorter substring already covers the longer ones, since any text containing "1NLD1"
        // or "D1NLD1" contains "NLD1"; the same holds for "NLD2".
        val d1NLD1 = capitalizedSai.contains("NLD1") ||
                capitalizedSai.contains("1NLD1") ||
                capitalizedSai.contains("D1NLD1")
        val d1NLD2 = capitalizedSai.contains("NLD2") ||
                capitalizedSai.contains("1NLD2") ||
                capitalizedSai.contains("D1NLD2")
        // Version 2 is chosen only when "NLD2" appears and "NLD1" does not; "D1NLD2X" gives 2,
        // while text holding both markers gives 1.
        return if (!d1NLD1 && d1NLD2) 2 else 1
    }

    private fun toNfcChipSupport(chipSupport: ChipSupport?): NFCChipSupport? {
        // Null maps to null silently; only a non-null value with no branch is warned about before
        // null is returned. The two converters below follow the same rule.
        return when (chipSupport) {
            ChipSupport.SUPPORTED -> NFCChipSupport.SUPPORTED
            ChipSupport.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
            ChipSupport.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
            ChipSupport.UNKNOWN -> NFCChipSupport.UNKNOWN
            else -> {
                if (chipSupport != null) Log.w(LOGTAG, "Unsupported support type " +
                        chipSupport)
                null
            }
        }
    }

    private fun toNfcReadLocation(readLocation: NfcReadLocation?): NFCReadLocation? {
        return when (readLocation) {
            NfcReadLocation.DL_MIDDLE -> NFCReadLocation.DL_MIDDLE
            NfcReadLocation.ID_MIDDLE -> NFCReadLocation.ID_MIDDLE
            NfcReadLocation.PASSPORT_FRONT_LOW -> NFCReadLocation.PASSPORT_FRONT_LOW
            NfcReadLocation.PASSPORT_FRONT_MIDDLE -> NFCReadLocation.PASSPORT_FRONT_MIDDLE
            NfcReadLocation.PASSPORT_INNER_BACK_MIDDLE -> NFCReadLocation.PASSPORT_INNER_BACK_MIDDLE
            else -> {
                if (readLocation != null) Log.w(LOGTAG, "Unsupported read location info " +
                        readLocation)
                null
            }
        }
    }

    private fun toAccessControlLimitation(limitationType: AccessControlLimitationType?): AccessControlLimitation? {
        return when (limitationType) {
            AccessControlLimitationType.NO_PACE -> AccessControlLimitation.NO_PACE
            AccessControlLimitationType.NO_BAC -> AccessControlLimitation.NO_BAC
            AccessControlLimitationType.NONE -> AccessControlLimitation.NONE
            AccessControlLimitationType.UNKNOWN -> AccessControlLimitation.UNKNOWN
            else -> {
                if (limitationType != null) Log.w(LOGTAG, "Unsupported access control limitation type " +
                        limitationType)
                null
            }
        }
    }

    private fun getVizMrz(image: VIZImage?): String? {
        val session = image?.vizocrSession
        return session?.mrz
    }

    /**
     * Without any VIZ images every side gets a null MRZ; a side outside the three known ones is
     * warned about and also gets null.
     */
    private fun getVizMrzForSide(images: VIZImages?, side: ScanSide): String? {
        if (images == null) {
            return null
        }
        return when (side) {
            ScanSide.FRONT -> getVizMrz(images.frontVizImage)
            ScanSide.BACK -> getVizMrz(images.backVizImage)
            ScanSide.CUSTOM -> getVizMrz(images.customVizImage)
            else -> {
                Log.w(LOGTAG, "Unsupported image type $side")
                null
            }
        }
    }

    companion object {
        private const val LOGTAG = "MRTDAnalyticsLogger"
    }
}
