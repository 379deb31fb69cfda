/*
 * Gathers app, device and network-country details for a session and ships them as a remote log.
 * create obtains the session's shared LogMessage, or a detached one when there is no session,
 * builds the logger and runs logApp, logDeviceInfo and logMobileCountryCode in turn. Each step
 * writes its values into a log-message model and into the matching session model, passing each
 * model to log. An exception inside a step goes to logThrowable and the chain continues. send
 * later posts the message on a pool thread and also hands it to the session when that session is a
 * LogSubmitter.
 */
package nl.galtatia.logging.android

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.Keep
import connector.LogSubmitter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import nl.galtatia.logging.ReadCallback
import nl.galtatia.logging.data.App2
import nl.galtatia.logging.data.DeviceInfo2
import nl.galtatia.logging.data.LibraryInfo
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import logposter.LogMessageHolder
import logposter.LogPoster

@Keep
class RemoteLogger : ReadCallback {

    @Keep
    companion object {
        private const val TAG = "RemoteLogger"
        private const val LOG_MESSAGE_KEY = "LogMessage"
        /**
         * The LogMessage must exist before the constructor runs, and each log step returns this so
         * the calls chain; a failure in one step still lets the next one run.
         */
        @Keep @JvmStatic fun create(context: Context?, readIDSession: ReadIDSession?): RemoteLogger {
            // Make sure we get a LogMessage instance from the readIDSession.
            val logMessage = getLogMessageFromReadIDSession(readIDSession)

            // Create the RemoteLogger based on the LogMessage.
            return RemoteLogger(readIDSession, logMessage)
                    .logApp(context)
                    .logDeviceInfo(context)
                    .logMobileCountryCode(context)
        }

        /**
         * Gets a LogMessage instance using the readIDSession object. If the readIDSession already
         * has a LogMessage object, this object will be returned. If not, a new one will be created
         * and attached to the readIDSession.
         * @param readIDSession readIDSession
         * @return The LogMessage object.
         */
        private fun getLogMessageFromReadIDSession(readIDSession: ReadIDSession?): LogMessage {
            // Without a session there is nowhere to store the message, so every such call gets a
            // new, unshared LogMessage.
            if (readIDSession == null) {
                return LogMessage()
            }

            // The LogMessage is kept in the session's internal state, wrapped in a LogMessageHolder.
            val internalState = ReadIDSessionInternalStateProxy.getInternalState(readIDSession, LOG_MESSAGE_KEY)
            // Reusing the stored message means every logger created for the same session adds to
            // one LogMessage; any other stored value fails this check and is replaced below.
            if(internalState is LogMessageHolder) {
                return internalState.logMessage
            }

            // It is null or another object, so we should set our own object.
            val logMessage = LogMessage()
            // Wrapped in a holder so that the is-check above recognises it on the next call for
            // this session.
            val logMessageHolder = LogMessageHolder(logMessage)
            ReadIDSessionInternalStateProxy.setInternalState(readIDSession, LOG_MESSAGE_KEY, logMessageHolder)
            return logMessage
        }
    }

    /**
     * Runs the posting tasks of send off the caller's thread.
     */
    private val threadPool: ExecutorService
    private val logPoster: LogPoster
    /**
     * Kept here as well as passed to the superclass so the log steps and send can reach the
     * session's models and its LogSubmitter.
     */
    private var readIDSession: ReadIDSession?

    private constructor(readIDSession: ReadIDSession?, logMessage: LogMessage) :
            this(readIDSession, logMessage, Executors.newCachedThreadPool(), LogPoster())

    /**
     * Takes the pool and poster as parameters; the private constructor supplies a cached thread
     * pool and a new LogPoster.
     */
    constructor(readIDSession: ReadIDSession?, logMessage: LogMessage,
                threadPool: ExecutorService,
                logPoster: LogPoster) : super(logMessage, readIDSession) {
        this.threadPool = threadPool
        this.logPoster = logPoster
        // The field needs a value before a method can be called on this; setReadIDSession then
        // stores the real session and sets the identifier.
        this.readIDSession = null
        setReadIDSession(readIDSession)
    }

    private fun logApp(context: Context?): RemoteLogger {
        try {
            if (context != null) {
                val packageManager = context.packageManager
                val packageName = context.packageName
                // If either is null the step records nothing and raises nothing.
                if (packageManager != null && packageName != null) {
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                    // If the label is not a String the cast throws, and the catch below handles it
                    // like any other failure in this step.
                    val appName = packageManager.getApplicationLabel(applicationInfo) as String

                    // Log the data to the remote logger.
                    var app: App2? = logMessage.app
                    // An app model already on the message is updated in place; otherwise a new one
                    // is filled and passed to log.
                    if (app == null) {
                        app = App2()
                    }
                    app.setPackageName(packageName)
                    app.setAppVersion(packageInfo.versionName)
                    app.setCustomerName(appName)
                    log(app)

                    // Also log the data to the session.
                    if (readIDSession != null) {
                        // The session's own App model receives the same three values.
                        var readIDApp = readIDSession!!.app
                        if (readIDApp == null) {
                            readIDApp = App()
                        }
                        readIDApp.setPackageName(packageName)
                        readIDApp.setAppVersion(packageInfo.versionName)
                        readIDApp.setCustomerName(appName)
                        log(readIDApp)
                    }
                }
            }
        } catch (ex: Exception) {
            logThrowable("RemoteLogger.logApp",ex)
        }
        return this
    }

    private fun logDeviceInfo(context: Context?): RemoteLogger {
        try {
            val brand: String = Build.BRAND
            val manufacturer: String = Build.MANUFACTURER
            val model: String = Build.MODEL
            val version: String = Build.VERSION.RELEASE
            // True when the system returns an NFC service; with no context the lookup is skipped
            // and the value is false.
            val canReadNFC: Boolean = context?.getSystemService(Context.NFC_SERVICE) != null

            // Log the data to the remote logger.
            var deviceInfo: DeviceInfo2? = logMessage.deviceInfo
            if (deviceInfo == null) {
                deviceInfo = DeviceInfo2()
            }
            deviceInfo.setBrand(brand)
            deviceInfo.setManufacturer(manufacturer)
            deviceInfo.setModel(model)
            deviceInfo.setOSVersion(version)
            deviceInfo.setPlatform("android")
            // The flag is set only with a context, so a null context leaves any earlier value on
            // the model unchanged.
            if (context != null) {
                deviceInfo.setCanReadNFC(canReadNFC)
            }
            log(deviceInfo)

            // Also log the data to the session.
            if (readIDSession != null) {
                // The session copy gets the same build values and platform, but not the NFC flag.
                var sessionDeviceInfo = readIDSession!!.deviceInfo
                if (sessionDeviceInfo == null) {
                    sessionDeviceInfo = DeviceInfo()
                }
                sessionDeviceInfo.setBrand(brand)
                sessionDeviceInfo.setManufacturer(manufacturer)
                sessionDeviceInfo.setModel(model)
                sessionDeviceInfo.setOSVersion(version)
                sessionDeviceInfo.setPlatform("android")
                log(sessionDeviceInfo)
            }
        } catch (ex: Exception) {
            logThrowable("RemoteLogger.logDeviceInfo",ex)
        }
        return this
    }

    private fun logMobileCountryCode(context: Context?): RemoteLogger {
        try {
            if (context != null) {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE)
                // The is-check rejects both a null service and a service of another type, and in
                // either case the step records nothing.
                if (manager is TelephonyManager) {
                    // Country of the current network operator as an ISO code, for example "nl",
                    // rather than the SIM's country.
                    val countryCode = manager.networkCountryIso

                    // Log the data to the remote logger.
                    var lib: LibraryInfo? = logMessage.lib
                    if (lib == null) {
                        lib = LibraryInfo()
                    }
                    lib.setMobileCountryCode(countryCode)
                    log(lib)

                    // Also log the data to the session.
                    if (readIDSession != null) {
                        var readIDLib = readIDSession!!.lib
                        if (readIDLib == null) {
                            readIDLib = Lib()
                        }
                        // The session's Lib model gets the same country code.
                        readIDLib.setMobileCountryCode(countryCode)
                        log(readIDLib)
                    }
                }
            }
        } catch (ex: Exception) {
            logThrowable("RemoteLogger.logMobileCountryCode",ex)
        }
        return this
    }

    /**
     * A null throwable is ignored; otherwise the message goes to logcat and the throwable itself
     * is recorded through log at WARNING level.
     */
    private fun logThrowable(location: String, ex: Throwable?) {
        if (ex != null) {
            // Log the exception locally.
            Log.w(TAG,location + ": " + ex.message)

            // Record the exception in the remote log.
            log(Level.WARNING, ex)
        }
    }

    @Keep
    fun send() {
        // The local copy lets the null check hold, and it is the exact object the posting task
        // captures.
        val logMessage = logMessage
        if (logMessage == null) {
            return
        }

        try {
            // Post the logs on an other thread.
            threadPool.execute {
                logPoster.post(logMessage)

                // Also submit it to the session, if it implements the LogSubmitter.
                val sessionLogSubmitter: LogSubmitter? = readIDSession as? LogSubmitter
                sessionLogSubmitter?.sendLog(logMessage)
            }
        } catch (ex: java.lang.Exception) {
            logThrowable("RemoteLogger.send",ex)
        }
    }

    /**
     * The superclass is updated first and then this class's copy, so both refer to the same
     * session.
     */
    override fun setReadIDSession(readIDSession: ReadIDSession?) {
        super.setReadIDSession(readIDSession)
        this.readIDSession = readIDSession

        if (readIDSession != null && readIDSession.sessionId != null) {
            try {
                // Only a sessionId in UUID form, for example 123e4567-e89b-12d3-a456-426614174000,
                // becomes the identifier; UUID.fromString throws IllegalArgumentException for any
                // other string.
                logMessage.identifier = UUID.fromString(readIDSession.sessionId)
            } catch (e: RuntimeException) {
                // The sessionId is not a UUID; the identifier is left unchanged.
            }
        }
    }
}
