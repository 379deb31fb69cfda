/*
 * Runs one NFC read of a travel document or driving licence over IsoDep on a background executor
 * and turns each reader callback into updates of the session, analytics reports and calls to the
 * progress callback. The constructor registers a security provider, builds the verifier and counts
 * an attempt. startReading then creates the content builder for the requested document type and
 * submits runReadTask, which builds the reader configuration and hands this object to a
 * PassportReader as its listener. Callback state such as documentType, readerConfig, sodBytes and
 * dataGroupMap is shared across callbacks, and onDocumentType must run before onAaResult, which
 * throws otherwise. Every call into the progress callback is wrapped so that a throwing listener
 * is only logged.
 */
package nl.galtatia.nfcjmrtd

import android.nfc.tech.IsoDep
import android.util.Log
import edl.interpret.EdlDocumentInterpreter
import edl.interpret.IcaoDocumentReader
import app.passport.AuthenticationResult
import app.passport.DocumentReaderState
import app.passport.DocumentStandard
import app.passport.ProtocolType
import edl.ComFile
import edl.Dg11File
import edl.Dg12File
import edl.Dg1File
import edl.Dg5File
import executor.ProcessDetail
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.COMFile
import app.allavo.mapper.toAccessControlStatus
import app.allavo.mapper.toAccessControlType
import app.allavo.mapper.toDocumentType
import app.allavo.mapper.toInternalDocumentType
import app.allavo.mapper.toVerificationStatus
import nl.galtatia.mrtd.model.AccessControlType
import nl.galtatia.mrtd.model.ConsolidatedDocumentContentContributor
import nl.galtatia.mrtd.model.ConsolidatedIdentityData
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import passport.auth.CaChallengeCallback
import passport.auth.DataGroupValue
import passport.auth.ExceptionLogger
import passport.auth.PassportReader
import passport.auth.ReadEngine
import passport.auth.ReadOptions
import passport.auth.ReadOptionsBuilder
import passport.auth.ReadState
import passport.auth.ReaderConfig
import passport.auth.ReaderConfigBuilder
import passport.auth.SecurityProviderManager
import passport.auth.VerificationListener
import passport.auth.VerificationResult
import passport.auth.VerifierFactory
import reading.ReadHandle
import net.sf.scuba.smartcards.CardService
import passport.Clock
import passport.NfcStateStore
import util.ReaderSecurityProvider
import java.io.Serializable
import java.security.Security
import java.security.spec.KeySpec
import java.util.TreeMap
import java.util.concurrent.Future
import java.util.logging.Level

/**
 * Reads MRTD data from [IsoDep] on background threads.
 */
internal class MrtdReadingTask(
    private val readIDSession: ReadIDSession,
    private val mrtdReadRequest: MRTDReadRequest,
    private val readerStartTime: Clock.StartTime,
    private val analyticsLogger: MRTDAnalyticsLogger,
    private val dataListener: CaChallengeCallback?,
    private val mrtdProgressCallback: MRTDProgressCallback,
    private val cardBytes: ByteArray?,
    private val isoDep: IsoDep,
    private val dgTimeout: Int,
    private val defaultTimeout: Int,
    private val onDocumentFinishedRunnable: Runnable,
) : VerificationListener,
  ReadHandle {

    /**
     * Raw SOD bytes stored by onFullResult and passed on by onDataGroups and onVerification for
     * non-LIGHT sessions; null until onFullResult has run.
     */
    private var sodBytes: ByteArray? = null
    /**
     * Type reported by the chip in onDocumentType; it picks the data group handler in onAaResult,
     * which throws while this is still null.
     */
    private var documentType: DocumentType? = null
    /**
     * Built in runReadTask just before reading starts; onDataGroups requires it to be non-null.
     */
    private var readerConfig: ReaderConfig? = null

    /**
     * Kept so that cancel can stop the reader; null until runReadTask has created it.
     */
    private var mrtdReader: PassportReader? = null
    /**
     * Only one of the two builders is created, by initDocumentBuilder, according to the requested
     * document type; the other stays null and its setter calls become no-ops.
     */
    private var edlContentBuilder: EdlDocumentInterpreter? = null
    private var icaoContentBuilder: IcaoDocumentReader? = null
    /**
     * Set to the current time when a document is detected and passed to analytics with
     * readerStartTime; stays null if reading fails before onDocumentType.
     */
    private var readerTimestamp: Clock.StartTime? = null
    /**
     * Ensures the access status is recorded at most once per task, by whichever of onKeyResult or
     * onVerification qualifies first.
     */
    private var accessControlReported = false
    /**
     * Future of the submitted read, used by cancel; null before startReading.
     */
    private var readingFuture: Future<*>? = null
    private val nfcSession: NFCSession = readIDSession.nfcSession
    /**
     * TreeMap keeps entries in ascending data group order; null objects are stored too and only
     * filtered out in onDataGroups, and the map is cleared when a new document starts.
     */
    private val dataGroupMap: MutableMap<Int, Any?> = TreeMap()
    /**
     * Handed to both the verifier and the reader, so their errors reach analytics and logcat
     * through logReaderError.
     */
    private val errorHandler = ExceptionLogger { level, throwable ->
        logReaderError(this@MrtdReadingTask, level, throwable)
    }
    private var documentVerifier: ReadEngine? = null

    /**
     * Security.addProvider does not add the provider again when one of the same name is already
     * installed, so repeated construction does not stack providers.
     */
    init {
        Security.addProvider(ReaderSecurityProvider())

        // The value returned by acquire is handed back to release in finally, so the provider
        // state is restored even if createVerifier throws.
        val previousProvider = SecurityProviderManager.acquire()
        try {
            val verifierFactory = VerifierFactory()
            documentVerifier = verifierFactory
                .createVerifier(
                    mrtdReadRequest.trustedCertStores,
                    errorHandler
                )
        } finally {
            SecurityProviderManager.release(previousProvider)
        }
        // Counts an attempt as soon as the task is built, whether or not startReading is called.
        NfcStateStore.incrementAttempts(readIDSession)
    }

    /**
     * Keeps the same data group numbers as keys and unwraps each value to its raw data.
     */
    private fun Map<Int, DataGroupValue>.mapDataGroups() = mapValues { it.value.data }

    /**
     * Forwards the key spec to the progress callback at the start of access control.
     */
    override fun onChipAuth(accessControlType: ProtocolType, keySpec: KeySpec) {
        try {
            mrtdProgressCallback.onAccessControlStart(readIDSession, keySpec)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlStart callback", t)
        }
    }

    /**
     * Runs the document-finished runnable first, so it has already run even if a later step
     * throws. It then may record a BAC status, stores the reader's resumable state, logs and sends
     * analytics, and reports the final result, with null SOD and contents for LIGHT sessions.
     */
    override fun onVerification(
        type: DocumentStandard,
        dataGroups: Map<Int, DataGroupValue>,
        accessControlStatus: AuthenticationResult,
        verificationStatus: DocumentReaderState,
        extendedReaderStatus: VerificationResult,
        pluginState: Serializable?,
    ) {
        onDocumentFinishedRunnable.run()

        val dataGroupContents = dataGroups.mapDataGroups()
        val result = extendedReaderStatus.state

        // Reports a BAC access control status once when the applet could not be selected
        if (!accessControlReported &&
            MRTDReadRequestBuilder.AccessControlOption.PACE_PREFERRED != mrtdReadRequest.accessControlOption &&
            AuthenticationResult.PresenceStatus.UNKNOWN == accessControlStatus.chipAuthStatus
        && !accessControlStatus.isChipAuthSucceeded()
        && ReadState.FAILED_FATAL == result
        && ReadState.ErrorReason.COULD_NOT_SELECT_AID == result.errorReason) {
            // The status is recorded as BAC whatever protocol was attempted, and the flag stops
            // onKeyResult from recording again.
            val accessControlStatus2 = accessControlStatus.toAccessControlStatus()
            NfcStateStore.recordAccessStatus(
                readIDSession,
                AccessControlType.BAC,
                accessControlStatus2,
                result
            )
            accessControlReported = true
        }

        // Stored even when null; runReadTask reads it back as engineState when
        // allowResumeNFCReading is set.
        NfcStateStore.setStoredData(readIDSession, pluginState)

        analyticsLogger.logReadResult(mrtdReadRequest, extendedReaderStatus, readerStartTime, readerTimestamp)
        analyticsLogger.sendLogs()

        try {
            if (readIDSession.sessionType == SessionType.LIGHT) {
                mrtdProgressCallback.onDocumentFinished(readIDSession, null, null, result)
            } else {
                mrtdProgressCallback.onDocumentFinished(readIDSession, sodBytes, dataGroupContents, result)
            }
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDocumentFinished callback", t)
        }
    }

    /**
     * Raises the IsoDep timeout for the data group about to be read; onAaResult restores
     * defaultTimeout in its finally block, so the longer timeout covers only one group at a time.
     */
    override fun onStep(step: Int) {
        isoDep.timeout = dgTimeout
        try {
            mrtdProgressCallback.onDGStart(readIDSession, step)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDGStart callback", t)
        }
    }

    /**
     * Stops in two layers: a SecurityException from stop is only logged, and then the future is
     * cancelled with interruption if it is neither done nor cancelled. Before startReading both
     * references are null and this does nothing.
     */
    override fun cancel() {
        // cancel reading task
        try {
            mrtdReader?.stop()
        } catch (e: SecurityException) {
            Log.w("ConcurrentReadingTask", "Unable to cancel MRTDReader: ${e.message}")
        }

        // also cancel our own reading task, in case the reader could not be stopped
        val readingTask = readingFuture
        if (readingTask != null &&
            !readingTask.isCancelled &&
            !readingTask.isDone
        ) {
            readingTask.cancel(true)
        }
    }

    /**
     * The when reads the field rather than the parameter; runReadTask passes the same request, so
     * both agree. Examples: BAC_ONLY gives doPACE false, doBAC true and no fallback; PACE_ONLY
     * gives doPACE true, doBAC false and no fallback; any other option keeps isPACEEnabled with
     * doBAC and fallback true.
     */
    private fun buildReaderConfig(request: MRTDReadRequest, csn: ByteArray?): ReaderConfig {
        var doPACE = mrtdReadRequest.isPACEEnabled
        var doBAC = true
        var allowFallback = true

        when (mrtdReadRequest.accessControlOption) {
            MRTDReadRequestBuilder.AccessControlOption.BAC_ONLY -> {
                doPACE = false
                allowFallback = false
            }
            MRTDReadRequestBuilder.AccessControlOption.PACE_ONLY -> {
                doPACE = true
                doBAC = false
                allowFallback = false
            }
            else -> {
            }
        }

        val builder = ReaderConfigBuilder()
        return builder
            .documentType(request.documentType?.toInternalDocumentType())
            .activeAuthEnabled(doBAC)
            .paceEnabled(doPACE)
            .strictVerification(false)
            .chipAuthEnabled(request.isBACByDefaultEnabled)
            .dataGroups(request.allowedFIDs)
            .chipAuthRequired(request.isAAEnabled)
            .atrBytes(csn)
            .secureMessaging(request.isEACCAEnabled)
            .eacEnabled(false)
            // The first commit's debugEnabled(false): off, EAC-CA runs with the connector's
            // blinded challenge (ChipVerificationStep) rather than on the phone.
            .fastRead(false)
            .extendedLength(request.isExtendedLengthAPDUEnabled)
            .readTimeout(if (request.isExtendedLengthAPDUEnabled) 65536 else 256)
            .readRetries(if (request.isExtendedLengthAPDUEnabled) request.extendedLengthMaxBufferBlockSize else 223)
            .sodCheck(allowFallback)
            .build()
    }

    /**
     * Copies three of the request's flags into the read options passed to PassportReader.read.
     */
    private fun buildVerifierConfig(request: MRTDReadRequest): ReadOptions {
        val builder = ReadOptionsBuilder()
        return builder.setChipChecked(request.isDSCSEnabled)
            .setCertificateChecked(request.isAAEnabled)
            .setSignatureChecked(request.isEACCAEnabled)
            .getOptions()
    }

    /**
     * Submits the reading task to the reading executor of [ProcessDetail].
     */
    private fun submitReadTask() {
        // The executor is chosen by the IsoDep timeout at submit time; the task runs runReadTask
        // with this object as the callback target.
        readingFuture = ProcessDetail.forTimeout(isoDep.timeout)
            .readingExecutor()
            .submit(Runnable { runReadTask(this) })
    }

    /**
     * @param dgNumber     the data group number in which was read
     * @param dgObject result for data group to step through to a more high-level result
     */
    private fun handleEdlDataGroup(dgNumber: Int, dgObject: Any?) {
        // Casts the object to the class expected for each eDL group, so an object of another class
        // throws ClassCastException. Groups other than 1, 5, 6, 11 and 12 are logged and skipped,
        // but the content is still rebuilt.
        when (dgNumber) {
            1 -> edlContentBuilder?.setDg1(dgObject as Dg1File?)
            5 -> edlContentBuilder?.setDg5(dgObject as Dg5File?)

            // DG6 is expected as an icao DG2File. A different object type throws
            // ClassCastException; null passes through.
            6 -> edlContentBuilder?.setDg6(dgObject as DG2File?)
            11 -> edlContentBuilder?.setDg11(dgObject as Dg11File?)
            12 -> edlContentBuilder?.setDg12(dgObject as Dg12File?)
            else -> {
                Log.e("ConcurrentReadingTask", "Not interpreting DG" + dgNumber + ": " + dgObject?.toString())
            }
        }

        // Rebuilds the content after every group, so the session always holds everything
        // interpreted so far; if the eDL builder was never created, because a different type was
        // requested, null is set.
        readIDSession.setDocumentContent(edlContentBuilder?.build())
    }

    /**
     * Reads the document from [IsoDep] with a [PassportReader] that reports back to this task.
     * Failures before reading started are logged and reported to the analytics logger.
     */
    private fun runReadTask(readerCallbackTask: MrtdReadingTask) {
        // Stays null if acquire throws, which makes the finally block skip release.
        var previousProvider: Any? = null
        try {
            previousProvider = SecurityProviderManager.acquire()
            // Raises the priority of the executor thread that runs the read.
            Thread.currentThread().priority = Thread.MAX_PRIORITY

            // When no CardService can be built, the run branch logs and reports a failure and
            // returns; finally still releases the provider.
            val service = CardService.getInstance(isoDep)?.also {
                readerCallbackTask.readerConfig = buildReaderConfig(readerCallbackTask.mrtdReadRequest, cardBytes)
                val verifierConfig = buildVerifierConfig(readerCallbackTask.mrtdReadRequest)
                // Stored engine state is reused only when the request allows resuming, so a fresh
                // read starts with null.
                val engineState = when {
                    readerCallbackTask.mrtdReadRequest.allowResumeNFCReading -> {
                        NfcStateStore.getStoredData(readerCallbackTask.readIDSession)
                    }
                    else -> null
                }
                // Stored before read is called so that cancel can reach the reader while it is
                // reading.
                val jmrtdReader = PassportReader(readerCallbackTask.documentVerifier, readerCallbackTask.errorHandler)
                    .also { readerCallbackTask.mrtdReader = it }
                jmrtdReader.read(
                    it,
                    readerCallbackTask.mrtdReadRequest.accessKeySpec,
                    readerCallbackTask.readerConfig,
                    verifierConfig,
                    null,
                    readerCallbackTask,
                    readerCallbackTask.dataListener,
                    engineState
                )
            } ?: run {
                Log.e("ConcurrentReadingTask", "Could not build service from IsoDep")
                readerCallbackTask.analyticsLogger.logReadFailure(readerCallbackTask.mrtdReadRequest, readerCallbackTask.readerStartTime, readerCallbackTask.readerTimestamp)
                readerCallbackTask.analyticsLogger.sendLogs()
                return
            }
        } catch (e: Exception) {
            // Any exception from building the config or reading is logged, reported to analytics
            // as a read failure and not rethrown.
            Log.w("ConcurrentReadingTask", "Exception in reading task", e)
            readerCallbackTask.analyticsLogger.logWarning(Level.SEVERE, e)
            readerCallbackTask.analyticsLogger.handleException(e)
            readerCallbackTask.analyticsLogger.logReadFailure(readerCallbackTask.mrtdReadRequest, readerCallbackTask.readerStartTime, readerCallbackTask.readerTimestamp)
            readerCallbackTask.analyticsLogger.sendLogs()
        } finally {
            if (previousProvider != null) {
                SecurityProviderManager.release(previousProvider)
            }
        }
    }

    /**
     * Called per data group. It records the object, marks the group failed when the state is not
     * READING, then finished in both cases, interprets it and refreshes the consolidated identity
     * data. The finally block restores the default timeout and reports the group, even when
     * interpretation throws, and the exception still reaches the reader.
     */
    override fun onAaResult(
        dgNumber: Int,
        dgObject: Any?,
        contents: ByteArray?,
        extendedReaderStatus: VerificationResult,
    ) {
        val status = extendedReaderStatus.state
        try {
            dataGroupMap[dgNumber] = dgObject
            if (ReadState.READING != status) {
                nfcSession.onDGFailed(dgNumber)
            }
            nfcSession.onDGFinished(dgNumber, contents)

            // Dispatch uses the chip-reported type; for example DG2 on an ICAO_MRTD document goes
            // to handleIcaoDataGroup, while types other than the two listed are only recorded.
            when (documentType ?: throw IllegalArgumentException("DocumentType should have been set in onDocumentStart")) {
                DocumentType.ICAO_MRTD -> {
                    handleIcaoDataGroup(dgNumber, dgObject)
                }
                DocumentType.EU_EDL -> {
                    handleEdlDataGroup(dgNumber, dgObject)
                }
                else -> {
                }
            }

            // Created once per session and reused; the contributor then merges the session's
            // current content into it.
            var consolidatedIdentityData = readIDSession.getConsolidatedIdentityData()
            if (consolidatedIdentityData == null) {
                consolidatedIdentityData = ConsolidatedIdentityData()
                readIDSession.setConsolidatedIdentityData(consolidatedIdentityData)
            }
            ConsolidatedDocumentContentContributor.contributeTo(consolidatedIdentityData, readIDSession)
        } finally {
            // Undoes the timeout raised in onStep.
            isoDep.timeout = defaultTimeout
            try {
                if (readIDSession.sessionType == SessionType.LIGHT) {
                    mrtdProgressCallback.onDGFinished(readIDSession, dgNumber, null, status)
                } else {
                    mrtdProgressCallback.onDGFinished(readIDSession, dgNumber, contents, status)
                }
            } catch (t: Throwable) {
                Log.e("ConcurrentReadingTask", "Exception in onDGFinished callback", t)
            }
        }
    }

    /**
     * @param dgNumber     the data group number in which was read
     * @param dgObject result for data group to step through to a more high-level result
     */
    private fun handleIcaoDataGroup(dgNumber: Int, dgObject: Any?) {
        // Passes DG1, 2, 7, 11 and 12 to the ICAO builder with casts that throw on an object of
        // another class; unlisted groups are only logged.
        when (dgNumber) {
            1 -> {
                icaoContentBuilder?.setDg1(dgObject as org.jmrtd.lds.icao.DG1File?)
            }
            2 -> {
                icaoContentBuilder?.setDg2(dgObject as DG2File?)
            }
            7 -> {
                icaoContentBuilder?.setDg7(dgObject as DG7File?)
            }
            11 -> {
                icaoContentBuilder?.setDg11(dgObject as org.jmrtd.lds.icao.DG11File?)
            }
            12 -> {
                icaoContentBuilder?.setDg12(dgObject as org.jmrtd.lds.icao.DG12File?)
            }
            // DG14 and DG15 are not interpreted
            14 -> {
            }
            15 -> {
            }
            else -> {
                Log.w("ConcurrentReadingTask", "Not interpreting DG" + dgNumber + ": " + dgObject?.toString())
            }
        }

        // Rebuilt after every group, as in handleEdlDataGroup; null when the ICAO builder was not
        // created.
        readIDSession.setDocumentContent(icaoContentBuilder?.build())
    }

    /**
     * Runs on the calling thread from startReading, so an unsupported requested type throws to
     * that caller and no task is submitted.
     */
    private fun initDocumentBuilder(readerCallbackTask: MrtdReadingTask) {
        Log.i("ConcurrentReadingTask", "DocumentType = " + readerCallbackTask.documentType)

        // The builder is chosen from the requested type, not the type the chip reports. A null or
        // unsupported type throws in startReading, before the reading task is submitted.
        when (readerCallbackTask.mrtdReadRequest.documentType) {
            DocumentType.ICAO_MRTD -> { readerCallbackTask.icaoContentBuilder = IcaoDocumentReader() }
            DocumentType.EU_EDL -> { readerCallbackTask.edlContentBuilder = EdlDocumentInterpreter() }
            null -> { throw IllegalStateException("Document type is null") }
            else -> { throw IllegalStateException("Unsupported document type: ${readerCallbackTask.mrtdReadRequest.documentType}") }
        }
    }

    /**
     * The builder is created on the calling thread before the reading task is submitted, so the
     * reading executor always sees it.
     */
    private fun scheduleBuilderInit() {
        initDocumentBuilder(this)
    }

    /**
     * The builder has to exist before submitReadTask so that data group callbacks find it.
     */
    fun startReading() {
        scheduleBuilderInit()
        submitReadTask()
    }

    /**
     * Reports analytics and the LDS result. Data group objects that are null are dropped before
     * logging; for example {1: DG1, 2: null} becomes {1: DG1}. requireNotNull throws
     * IllegalArgumentException if runReadTask never built the config, and errors from logReadData
     * are not caught here.
     */
    override fun onDataGroups(
        dataGroups: Map<Int, DataGroupValue>,
        extendedReaderStatus: VerificationResult,
    ) {
        val dataGroupContents = dataGroups.mapDataGroups()
        val config = requireNotNull(readerConfig) { "readerConfig should have been set earlier" }
        val dataGroupObjects = dataGroupMap
            .mapNotNull { (dgNumber, dgObject) -> dgObject?.let { dgNumber to it } }
            .toMap()
        analyticsLogger.logReadData(config, dataGroupObjects, dataGroupContents, extendedReaderStatus)
        try {
            if (readIDSession.sessionType == SessionType.LIGHT) {
                val status = extendedReaderStatus.state
                mrtdProgressCallback.onLDSFinished(readIDSession, null, null, status)
            } else {
                val status = extendedReaderStatus.state
                mrtdProgressCallback.onLDSFinished(readIDSession, sodBytes, dataGroupContents, status)
            }
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onLDSFinished callback", t)
        }
    }

    /**
     * The session status is set before the progress callback, and analytics is logged after it;
     * since callback errors are caught, analytics is logged in both cases.
     */
    override fun onPresence(verificationStatus: DocumentReaderState, extendedReaderStatus: VerificationResult) {
        val verificationStatus = verificationStatus.toVerificationStatus()
        nfcSession.setVerificationStatus(verificationStatus)
        try {
            val status = extendedReaderStatus.state
            mrtdProgressCallback.onVerificationFinished(readIDSession, status)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onVerificationFinished callback", t)
        }
        analyticsLogger.logVerification(
            verificationStatus,
            extendedReaderStatus
        )
    }

    /**
     * Forwards the start of verification to the progress callback.
     */
    override fun onStart() {
        try {
            mrtdProgressCallback.onVerificationStart(readIDSession)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onVerificationStart callback", t)
        }
    }

    /**
     * Resets per-document state: sets the type that onAaResult dispatches on, timestamps
     * detection, clears collected data groups, and informs the session, analytics and the
     * callback.
     */
    override fun onDocumentType(readerDocumentType: DocumentStandard) {
        val type = readerDocumentType.toDocumentType()
        documentType = type
        nfcSession.onDocumentStart(type)
        readerTimestamp = Clock.now()
        dataGroupMap.clear()
        analyticsLogger.logTagFound()
        try {
            mrtdProgressCallback.onDocumentStart(readIDSession, type)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDocumentStart callback", t)
        }
    }

    /**
     * Records the first access result in the state store, then on every call logs analytics, marks
     * BAC failed whenever the state is not READING, whatever the protocol type, and updates the
     * session and the callback.
     */
    override fun onKeyResult(type: ProtocolType, keySpec: KeySpec,
                             readerAccessControlStatus: AuthenticationResult,
                             extendedReaderStatus: VerificationResult) {
        val accessControlStatus = readerAccessControlStatus.toAccessControlStatus()
        if (!accessControlReported) {
            val accessControlType =
                type.toAccessControlType()
            val status = extendedReaderStatus.state
            NfcStateStore.recordAccessStatus(
                readIDSession,
                accessControlType, accessControlStatus, status
            )
            accessControlReported = true
        }

        val status = extendedReaderStatus.state
        analyticsLogger.logAccessControl(
            accessControlStatus,
            extendedReaderStatus
        )
        if (ReadState.READING != status) {
            nfcSession.onBACFailed()
        }
        nfcSession.setAccessControlStatus(accessControlStatus)
        try {
            mrtdProgressCallback.onAccessControlFinished(readIDSession, keySpec, accessControlStatus, status)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onAccessControlFinished callback", t)
        }
    }

    /**
     * Forwards the reader's counters to the progress callback unchanged.
     */
    override fun onCounts(accessControlCount: Int, globalTimerCount: Int, finishedCount: Int, errorCount: Int, bytesRead: Int) {
        try {
            mrtdProgressCallback.onDGProgress(readIDSession, accessControlCount, globalTimerCount, finishedCount, errorCount, bytesRead)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onDGProgress callback", t)
        }
    }

    /**
     * Handles the COM and SOD data. All steps share one try block, so an exception at any point,
     * including in analytics, is logged as an onLDSStart failure and skips the rest, such as
     * onSODFinished.
     */
    override fun onFullResult(
        dgNumbers: List<*>,
        dgLengths: Map<Int, Int>,
        readerDGFailures: Int,
        comBytes: ByteArray,
        comFileObject: Any,
        sodBytes: ByteArray,
        sodFileObject: Any,
        accessControlStatus: AuthenticationResult,
        verificationStatus: DocumentReaderState,
        extendedReaderStatus: VerificationResult,
    ) {
        try {
            analyticsLogger.logDataGroup(comFileObject, sodFileObject, sodBytes)

            // The class of the COM object picks the builder: the JMRTD COMFile goes to the ICAO
            // builder and ComFile to the eDL builder; any other class is ignored.
            if (comFileObject is COMFile) {
                icaoContentBuilder?.setSod(comFileObject)
                Log.i("ConcurrentReadingTask", "Handle COM for ICAO case")
            } else if (comFileObject is ComFile) {
                edlContentBuilder?.setCom(comFileObject)
                Log.i("ConcurrentReadingTask", "Handle COM for eDL case")
            }

            // The field is named explicitly because the parameter shadows it; later callbacks send
            // these bytes.
            this.sodBytes = sodBytes

            // Both flags come from the same PACE presence check, and each is true only for its own
            // document type; for example an EU_EDL document with PACE present gives false and
            // true.
            val activeAuthentication = documentType == DocumentType.ICAO_MRTD && accessControlStatus.isPacePresent()
            val chipAuthentication = documentType == DocumentType.EU_EDL && accessControlStatus.isPacePresent()
            nfcSession.onFeaturesDiscovered(
                verificationStatus.isChipAuthPresent(),
                activeAuthentication,
                chipAuthentication,
                verificationStatus.isBacPresent(),
                accessControlStatus.isChipAuthPresent()
            )

            val sessionStatus = verificationStatus.toVerificationStatus()
            val result = accessControlStatus.toAccessControlStatus()
            nfcSession.setVerificationStatus(sessionStatus)

            // LIGHT sessions receive lengths, failure counts and statuses, but no COM or SOD bytes
            // or objects.
            if (readIDSession.sessionType == SessionType.LIGHT) {
                mrtdProgressCallback.onLDSStart(readIDSession, dgLengths, readerDGFailures, null, null, null, null, result, sessionStatus)
            } else {
                mrtdProgressCallback.onLDSStart(readIDSession, dgLengths, readerDGFailures, comBytes, comFileObject, sodBytes, sodFileObject, result, sessionStatus)
            }

            nfcSession.onSODFinished(sodBytes, comBytes)
        } catch (t: Throwable) {
            Log.e("ConcurrentReadingTask", "Exception in onLDSStart callback", t)
        }
    }

    companion object {
        /**
         * Sends reader and verifier errors both to analytics at their given level and to logcat.
         */
        private fun logReaderError(readerCallbackTask: MrtdReadingTask, level: Level, t: Throwable) {
            readerCallbackTask.analyticsLogger.logWarning(level, t)
            Log.e("ConcurrentReadingTask", "Exception in reader or verifier", t)
        }
    }
}
