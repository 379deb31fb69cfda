/*
 * Starts and controls NFC reads of identity documents from an Android activity. readDocument
 * builds a ReadDocumentHandle, which checks the license setting, logs analytics, registers an NFC
 * adapter-state receiver and enables reader mode with a ReaderSession as the tag callback. When a
 * tag arrives, the session prepares the AA challenge and EAC-CA callback, widens the IsoDep
 * timeout and hands everything to an MrtdReadingTask, whose finish runnable disables reader mode
 * and unregisters the receiver. The singleton keeps process-wide state across reads: the decoder
 * registration flag, the last access key hash and start time, and the current session id with its
 * chip-authentication callback. Foreground-dispatch helpers and key factories are separate entry
 * points.
 */
package nl.galtatia.nfcjmrtd

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.NfcAdapter.ReaderCallback
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import passport.auth.BlindedCaParameters
import passport.auth.CaChallengeCallback
import org.jmrtd.BACKey as BacKeySpec
import bap.BapKey as SaiKeySpec
import passport.ImageDecoder
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.allavo.mapper.Constants
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import org.jmrtd.AccessKeySpec
import passport.Clock
import passport.NfcHelper
import passport.NfcStateStore
import reading.ReadHandle

private const val TAG = "MRTDManager"

@Keep
@Suppress("unused")
object MRTDManager {

    /**
     * Guards decodersInitialized so concurrent handles register the image decoder at most once per
     * process.
     */
    private val decoderLock = Any()

    /**
     * Set to true only after Image.addDecoder has run and never reset, so later reads skip
     * registration.
     */
    private var decodersInitialized = false

    /**
     * hashCode of the most recent access key spec, widened to Long; createSession compares it to
     * decide whether to take a new start time.
     */
    private var lastAccessKeyHash: Long = 0

    /**
     * Start time shared by all reads whose key spec has the same hashCode; read by
     * ReaderSession.startReading, which requires it to be non-null.
     */
    private var lastStartTime: Clock.StartTime? = null


    /**
     * Both version strings are passed to MRTDAnalyticsLogger.logReadAttempt with each read
     * attempt.
     */
    private val coreVersionName: String
        get() = "4.96.0"

    private val versionName: String
        get() = "4.96.0"

    /**
     * An activity counts as alive only while it is neither destroyed nor finishing; the adapter
     * calls below are skipped for activities that are not.
     */
    private fun isAlive(activity: Activity): Boolean {
        return !activity.isDestroyed && !activity.isFinishing
    }


    /**
     * Wraps IsoDep.get behind a static method, giving one place where startReading obtains the
     * IsoDep for a discovered tag.
     */
    object IsoDepProvider {

        @JvmStatic
        fun getIsoDep(tag: Tag): IsoDep {
            return IsoDep.get(tag)
        }

    }

    /**
     * One handle per readDocument call; it owns the reader-mode registration and the adapter-state
     * receiver for its activity and forwards cancel to its ReaderSession.
     */
    private class ReadDocumentHandle(
        activity: Activity,
        mrtdProgressCallback: MRTDProgressCallback
    ) : ReadHandle {

        private val progressCallback = mrtdProgressCallback

        /**
         * Held weakly so the handle does not keep a finished activity alive; each use checks for
         * null.
         */
        private val activityRef = WeakReference(activity)

        /**
         * Set by start once a session is created and cleared by cancel; stays null when
         * createSession returns null.
         */
        private var activeSession: ReaderSession? = null

        /**
         * Set by registerAdapterReceiver and cleared by unregisterAdapterReceiver, both
         * synchronized on the handle, so at most one receiver is registered per handle.
         */
        private var adapterStateReceiver: BroadcastReceiver? = null


        /**
         * Checked under the shared lock so the ImageDecoder is added to Image once, whichever
         * handle starts first.
         */
        private fun initDecoders() {
            synchronized(decoderLock) {
                if (!decodersInitialized) {
                    Image.addDecoder(ImageDecoder())
                    decodersInitialized = true
                }
            }
        }

        /**
         * Does nothing for a missing or dying activity, but throws when the device has no NFC
         * adapter, and that exception propagates out of start and readDocument.
         */
        private fun enableReaderMode(
            activity: Activity?,
            callback: ReaderCallback,
            presenceCheckDelay: Int
        ) {
            if (activity == null || !isAlive(activity)) {
                return
            }

            val nfcAdapter = NfcHelper.getNfcAdapter(activity)
            if (nfcAdapter == null) {
                Log.e(TAG, "No NFC adapter present. Unable to enable reader mode.")
                throw UnsupportedOperationException("No NFC adapter present")
            }

            // The presence-check delay is passed through unchanged from the read request as the
            // reader-mode extra.
            val options = Bundle()
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, presenceCheckDelay)

            // Polls only NFC-A and NFC-B tags and skips the platform NDEF check, so the callback
            // receives the raw tag for IsoDep access.
            nfcAdapter.enableReaderMode(
                activity,
                callback,
                NfcAdapter.FLAG_READER_NFC_A
                        or NfcAdapter.FLAG_READER_NFC_B
                        or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK,
                options
            )
        }

        /**
         * Counterpart of enableReaderMode; here a missing adapter is tolerated rather than thrown.
         */
        private fun disableReaderMode(activity: Activity?) {
            if (activity == null || !isAlive(activity)) {
                return
            }

            try {
                val nfcAdapter = NfcHelper.getNfcAdapter(activity)
                if (nfcAdapter != null) {
                    nfcAdapter.disableReaderMode(activity)
                }
            } catch (e: IllegalStateException) {
                // The activity may have gone away in the meantime; only rethrow while it is still alive
                if (isAlive(activity)) {
                    throw e
                }
            }
        }

        /**
         * Returns null, so start enables nothing, when the activity is gone or the license check
         * fails; otherwise it logs the attempt, registers the adapter receiver, initialises
         * decoders and builds a ReaderSession whose onFinished runnable calls stopReading.
         */
        private fun createSession(
            mrtdReadRequest: MRTDReadRequest,
            progressCallback: MRTDProgressCallback
        ): ReaderSession? {

            val activity = activityRef.get()
            val applicationContext = activity?.applicationContext

            if (activity == null || applicationContext == null) {
                return null
            }

            val readIDSession = mrtdReadRequest.readIDSession

            // Checked before any analytics, so an expired license sends no logs; the dialog is
            // posted to the main looper so it is shown on the UI thread whatever thread called
            // readDocument.
            if (isLicenseExpired()) {
                showLicenseExpiredLater(activity)
                return null
            }

            // The same logger instance goes to the adapter receiver and the ReaderSession, so all
            // events of this read are logged against one ReadIDSession.
            val analyticsLogger = MRTDAnalyticsLogger(applicationContext, readIDSession)
            analyticsLogger.logReadAttempt(
                mrtdReadRequest,
                coreVersionName,
                versionName,
                NfcStateStore.incrementSecondaryCount(readIDSession)
            )
            analyticsLogger.logBatteryStatus(applicationContext)
            analyticsLogger.sendLogs()

            // Registered before reader mode is enabled so an NFC service restart during the read
            // is logged.
            registerAdapterReceiver(analyticsLogger)

            initDecoders()

            val accessKeySpec = mrtdReadRequest.accessKeySpec
            // Example: reading the same document twice with a key spec of equal hashCode keeps the
            // first start time; switching to a key spec with a different hashCode takes a new
            // Clock.now().
            val accessKeyHash = accessKeySpec.hashCode().toLong()
            if (lastAccessKeyHash != accessKeyHash) {
                lastAccessKeyHash = accessKeyHash
                lastStartTime = Clock.now()
            }

            return ReaderSession(
                mrtdReadRequest,
                progressCallback,
                readIDSession,
                analyticsLogger,
                onFinished = Runnable { stopReading() }
            )
        }

        private fun showLicenseExpiredLater(context: Context) {
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                showLicenseDialog(context)
            }
        }

        /**
         * Returns false when the constant is null or parses to null, true when it cannot be
         * parsed, and otherwise whether the current time is past midnight of the parsed day in the
         * default time zone.
         */
        private fun isLicenseExpired(): Boolean {
            val licenseExpiresOn: String? = Constants.placeholder
            if (licenseExpiresOn != null) {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    val date = format.parse(licenseExpiresOn)
                    if (date == null) {
                        return false
                    }
                    return Date().time > date.time
                } catch (ignored: ParseException) {
                }
                // Reached only after a ParseException, so an unparseable value counts as expired.
                return true
            }
            return false
        }

        /**
         * Used both by cancel and as the ReaderSession onFinished runnable;
         * unregisterAdapterReceiver tolerates a second call because it clears the field.
         */
        private fun stopReading() {
            disableReaderMode(activityRef.get())
            unregisterAdapterReceiver()
        }

        private fun registerAdapterReceiver(logger: MRTDAnalyticsLogger) {
            synchronized(this@ReadDocumentHandle) {
                if (adapterStateReceiver == null) {
                    val receiver: BroadcastReceiver = AdapterStateReceiver(logger)
                    // If the activity is already gone nothing is registered, yet the field is
                    // still set, so no second attempt is made for this handle.
                    activityRef.get()?.registerReceiver(
                        receiver,
                        IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
                    )
                    adapterStateReceiver = receiver
                }
            }
        }

        private fun unregisterAdapterReceiver() {
            synchronized(this@ReadDocumentHandle) {
                val receiver = adapterStateReceiver
                if (receiver != null) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; that is logged and the field is still cleared.
                    try {
                        activityRef.get()?.unregisterReceiver(receiver)
                    } catch (e: IllegalArgumentException) {
                        Log.w(TAG, "Unable to unregister broadcast receiver: ${e.message}")
                    }
                    adapterStateReceiver = null
                }
            }
        }


        /* ReadHandle */

        override fun cancel() {
            // Cancels the running reading task through the session before reader mode is turned
            // off and the receiver removed.
            activeSession?.cancel()
            activeSession = null
            stopReading()
        }


        /**
         * Called once by readDocument; the session doubles as the ReaderCallback that reader mode
         * invokes for each discovered tag.
         */
        internal fun start(mrtdReadRequest: MRTDReadRequest) {
            val activeSession = createSession(mrtdReadRequest, progressCallback) ?: return

            this.activeSession = activeSession
            enableReaderMode(activityRef.get(), activeSession, mrtdReadRequest.nfcReaderModePresenceCheckDelay)
        }


        /**
         * Watches NFC adapter state broadcasts for the lifetime of a read and reports them to the
         * analytics logger.
         */
        class AdapterStateReceiver(private val analyticsLogger: MRTDAnalyticsLogger) :
            BroadcastReceiver() {

            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                val nfcAdapter = NfcHelper.getNfcAdapter(context)
                val adapterState = intent.getIntExtra(
                    NfcAdapter.EXTRA_ADAPTER_STATE,
                    NfcAdapter.STATE_OFF
                )
                // A missing state extra defaults to STATE_OFF and is ignored; only a TURNING_ON
                // broadcast while the adapter already reports enabled is logged as the NFC service
                // dying, and the logs are sent at once.
                if (nfcAdapter != null && nfcAdapter.isEnabled &&
                    adapterState == NfcAdapter.STATE_TURNING_ON
                ) {
                    analyticsLogger.logNfcServiceDied()
                    analyticsLogger.sendLogs()
                }
            }

        }


        companion object {

            /**
             * Links email addresses in the message and sets LinkMovementMethod on the dialog's
             * message view so the link can be tapped; the view is looked up after show because the
             * dialog content exists only then.
             */
            private fun showLicenseDialog(context: Context) {
                val messageText =
                    "Your ReadID license has expired. Please contact licensing@example.com to extend your license."
                val message = SpannableString(messageText)
                Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES)

                val alertDialogBuilder = AlertDialog.Builder(context)
                alertDialogBuilder.setTitle("ReadID")
                alertDialogBuilder.setMessage(message)
                alertDialogBuilder.setPositiveButton(android.R.string.ok, null)
                val alertDialog = alertDialogBuilder.show()
                (alertDialog.findViewById<View>(android.R.id.message) as TextView).movementMethod =
                    LinkMovementMethod.getInstance()
            }
        }


    }

    /**
     * Reader-mode callback for one read request; each discovered tag starts a new MrtdReadingTask,
     * which becomes the delegate that cancel stops.
     */
    private class ReaderSession(
        private val request: MRTDReadRequest,
        private val progressCallback: MRTDProgressCallback,
        private val readIDSession: ReadIDSession,
        private val analyticsLogger: MRTDAnalyticsLogger,
        private val onFinished: Runnable
    ) : ReaderCallback, ReadHandle {

        /**
         * Reading task for the most recently discovered tag; replaced on each onTagDiscovered and
         * cleared by cancel.
         */
        private var delegate: ReadHandle? = null


        /**
         * Creates a ChipAuthCallback only when EAC-CA is requested and the NFC session can provide
         * challenges; an existing callback is kept, because startReading clears it first when the
         * session id changes.
         */
        private fun setupChipAuthentication(
            nfcSession: NFCSession,
            supportEACCA: Boolean
        ) {
            if (supportEACCA && nfcSession is ChipAuthenticationChallengeProvider) {
                // Re-use existing callback data if possible
                if (eacCACallback == null) {
                    eacCACallback = ChipAuthCallback(nfcSession)
                }
            }
        }

        /**
         * Returns null when AA is disabled; otherwise the challenge comes from the NFC session
         * when it is a challenge provider, else eight bytes from SecureRandom.
         */
        private fun createAAChallenge(
            nfcSession: NFCSession,
            supportAA: Boolean
        ): ByteArray? {
            return if (supportAA) {
                when (nfcSession) {
                    is ActiveAuthenticationChallengeProvider -> {
                        Log.i(TAG, "Using server-generated AA challenge")
                        nfcSession.getAAChallenge()
                    }
                    else -> {
                        Log.i(TAG, "Using locally generated AA challenge")
                        val ret = ByteArray(8)
                        SecureRandom().nextBytes(ret)
                        ret
                    }
                }
            } else null
        }

        /**
         * Synchronized with onTagDiscovered so a cancel cannot interleave with assigning a new
         * delegate.
         */
        @Synchronized
        override fun cancel() {
            delegate?.cancel()
            delegate = null
        }

        @Synchronized
        override fun onTagDiscovered(tag: Tag) {
            delegate = startReading(analyticsLogger, request, tag, progressCallback, readIDSession)
        }


        /**
         * Runs inside onTagDiscovered: logs the tag, prepares the AA challenge and EAC-CA
         * callback, notifies the progress callback, sets the IsoDep timeout and starts the task,
         * returning it as the new delegate.
         */
        private fun startReading(
            analyticsLogger: MRTDAnalyticsLogger,
            mrtdReadRequest: MRTDReadRequest,
            tag: Tag,
            progressCallback: MRTDProgressCallback,
            readIDSession: ReadIDSession
        ): ReadHandle {

            analyticsLogger.logTagInfo(tag)

            val nfcSession = readIDSession.nfcSession

            val aaChallenge = createAAChallenge(nfcSession, mrtdReadRequest.isAAEnabled)

            val sessionID = readIDSession.sessionId
            // The chip-authentication callback is shared across ReaderSessions through
            // MRTDManager, so it is dropped whenever a tag belongs to a different session id than
            // the last one; this must run before setupChipAuthentication.
            if (MRTDManager.sessionID == null || MRTDManager.sessionID != sessionID) {
                eacCACallback = null
                MRTDManager.sessionID = sessionID
            }

            setupChipAuthentication(nfcSession, mrtdReadRequest.isEACCAEnabled)

            // A failing client callback is logged and does not stop the read.
            try {
                progressCallback.onTagFound(readIDSession, tag)
            } catch (e: Exception) {
                Log.w(TAG, "Exception during onTagFound", e)
            }

            val isoDep = IsoDepProvider.getIsoDep(tag)

            val DEFAULT_TIMEOUT = 2000
            // At least the default timeout, or the current one if it is higher
            val timeoutWorkaround = DEFAULT_TIMEOUT.coerceAtLeast(isoDep.timeout)
            // At least the minimal timeout requested by the read request
            val isodepTimeout = timeoutWorkaround.coerceAtLeast(mrtdReadRequest.nfcMinimalIsoDepTimeout)
            // Example: if the IsoDep reports 618 ms and the request asks for at least 5000,
            // timeoutWorkaround is 2000 and the timeout becomes 5000; with a request minimum of 0
            // both stay 2000.
            isoDep.timeout = isodepTimeout

            analyticsLogger.logDeviceInfo(isoDep)

            val startTime = lastStartTime
            // lastStartTime is set by createSession before reader mode is enabled; require throws
            // IllegalArgumentException if it is still null.
            require(startTime != null)

            // Both timeoutWorkaround and the final isodepTimeout are passed on; onFinished lets
            // the task stop reader mode and remove the receiver when it ends.
            val readingTask = MrtdReadingTask(
                readIDSession,
                mrtdReadRequest,
                startTime,
                analyticsLogger,
                eacCACallback,
                progressCallback,
                aaChallenge,
                isoDep,
                timeoutWorkaround,
                isodepTimeout,
                onFinished
            )

            // The task object is returned as the ReadHandle, so later cancel calls reach it.
            readingTask.startReading()

            return readingTask
        }


        /**
         * Adapts an NFC session that provides chip-authentication challenges to the
         * CaChallengeCallback used by the reading task; setupChipAuthentication only builds it for
         * such sessions, which the casts rely on.
         */
        internal class ChipAuthCallback(private val session: NFCSession) : CaChallengeCallback {

            /**
             * Forwards the DG14 contents to the session; any Throwable is logged and swallowed so
             * the read goes on.
             */
            override fun onCardAccess(dg14Contents: ByteArray) {
                try {
                    (session as ChipAuthenticationChallengeProvider)
                        .requestCAChallenge(dg14Contents)
                } catch (t: Throwable) {
                    Log.e(
                        TAG,
                        "Unexpected exception during request for blinded EAC-CA parameters",
                        t
                    )
                }
            }

            /**
             * Returns null, so EAC-CA is not performed, when the session has no parameters or
             * throws; otherwise copies keyId, oid, ephemeral public key and challenge into
             * BlindedCaParameters.
             */
            override fun getCAChallenge(dg14Contents: ByteArray): BlindedCaParameters? {
                try {
                    val blindedCaConnectorParameters =
                        (session as ChipAuthenticationChallengeProvider)
                            .getCAChallenge(dg14Contents)
                    if (blindedCaConnectorParameters == null) {
                        Log.w(
                            TAG,
                            "Received empty response for BlindedCAParameters. Not performing EAC-CA"
                        )
                        return null
                    }

                    Log.i(
                        TAG,
                        "Received valid response for BlindedCAParameters. Performing EAC-CA"
                    )

                    return BlindedCaParameters(
                        blindedCaConnectorParameters.keyId,
                        blindedCaConnectorParameters.oid,
                        blindedCaConnectorParameters.ephemeralPublicKey,
                        blindedCaConnectorParameters.challenge
                    )
                } catch (t: Throwable) {
                    Log.e(
                        TAG,
                        "Unexpected exception during request for blinded EAC-CA parameters",
                        t
                    )
                    return null
                }
            }

        }

    }


    /**
     * Session id of the last tag read, compared in startReading to decide whether eacCACallback
     * may be reused.
     */
    private var sessionID: String? = null

    /**
     * Process-wide EAC-CA callback, so a re-tap within the same ReadIDSession reuses the callback
     * and its NFC session.
     */
    private var eacCACallback: CaChallengeCallback? = null


    /**
     * Tries to disable the foreground dispatcher.
     * @param activity to disable. Usually "this" from the Activity.
     */
    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity?) {
        // Null or dying activities are ignored; a missing adapter is only logged.
        if (activity == null) {
            return
        }

        if (!isAlive(activity)) {
            return
        }

        val nfcAdapter = NfcHelper.getNfcAdapter(activity)
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity)
        } else {
            Log.e(TAG, "Unable to disable foreground dispatcher!")
        }
    }

    /**
     * Tries to enable the foreground dispatcher.
     * @param activity to enable. Usually "this" from the Activity.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity?) {
        if (activity == null) {
            return
        }
        if (!isAlive(activity)) {
            return
        }

        // Android 12 (API above R) requires a mutability flag; FLAG_MUTABLE lets the system fill in
        // the tag's action and extras.
        val intentFlags =
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_MUTABLE else 0

        // Targets the activity's own class with request code 0, so tag intents are delivered back
        // to the same activity.
        val pendingIntent = PendingIntent.getActivity(
            activity,
            0,
            Intent(
                activity,
                activity.javaClass
            ),
            intentFlags
        )
        val nfcAdapter = NfcHelper.getNfcAdapter(activity)
        if (nfcAdapter != null) {
            // Null filters and tech lists act as a wildcard, so every tag reaches the activity as
            // ACTION_TAG_DISCOVERED, which isNFCTagDiscovered checks for.
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null)
        } else {
            Log.e(TAG, "Unable to enable foreground dispatcher!")
        }
    }

    /**
     * Whether the tag being discovered is NFC based.
     * @param intent which triggered the insent filter for NFC
     * @return Whether the [Intent] intent is NFC
     */
    @JvmStatic
    fun isNFCTagDiscovered(intent: Intent?): Boolean {
        // False for a null intent or any other action, including NDEF or TECH discovered.
        return intent != null && NfcAdapter.ACTION_TAG_DISCOVERED == intent.action
    }

    /**
     * Builds a jmrtd BACKey from the document number and the birth and expiry dates as given,
     * exposed only as an AccessKeySpec for a read request.
     */
    @JvmStatic
    fun newBACKey(
        documentNumber: String,
        dateOfBirth: String,
        dateOfExpiry: String
    ): AccessKeySpec {
        return BacKeySpec(documentNumber, dateOfBirth, dateOfExpiry)
    }

    @JvmStatic
    fun newBAPKey(sai: String): AccessKeySpec {
        return SaiKeySpec(sai)
    }

    /**
     * Reading starts before this returns, and the handle is returned even when createSession gave
     * up, in which case reader mode was never enabled.
     */
    @JvmStatic
    fun readDocument(
        hostingActivity: Activity,
        mrtdReadRequest: MRTDReadRequest,
        callback: MRTDProgressCallback
    ): ReadHandle {
        val handle = ReadDocumentHandle(hostingActivity, callback)
        handle.start(mrtdReadRequest)
        return handle
    }


}
