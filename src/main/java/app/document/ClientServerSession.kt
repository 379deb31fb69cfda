/*
 * Builds an identity-document session on the client, commits it to a connector backend as one
 * multipart batch request, and turns the server's reply into a new session object. The public
 * constructor seeds the identifiers and an NFC session from the client and connector
 * configurations. commit then asks buildMultipartBody for the session JSON plus any enabled VIZ
 * and MRZ images, sends them through createBatchRequest, and routes the reply through
 * handleMultipartResponse and parseSession. The commit state goes from UNCOMMITTED to SENDING,
 * then to COMMITTED on a reply or back to UNCOMMITTED on failure, so a failed session can be
 * retried but never sent twice. Analytics logs and metadata lookups go through a lazily created
 * SessionService and need a non-null jwtToken.
 */
package app.document

import android.content.Context
import android.provider.Settings
import android.util.Log
import callback.ErrorCallback
import callback.SuccessCallback
import connector.Challenge
import connector.CompletionHandler
import app.document.DocumentFactory.optStringOrNull
import app.document.JsonUtils.getDataGroupSet
import app.document.JsonUtils.getDate
import connector.ConnectorConfiguration
import connector.MetadataRetriever
import connector.LogSubmitter
import connector.ReadIDSessionVariant
import app.http.MultipartContent
import app.http.MultipartRequestPart
import app.http.StreamContent
import app.http.StreamableBody
import app.request.DeviceLocationRequest
import app.request.EdlDocumentRequest
import app.request.IcaoDocumentRequest
import app.response.ConnectorResponse
import app.response.EmbeddedHttpPart
import app.response.JsonPart
import app.response.MultipartResponse
import http.HttpRequest
import http.HttpStatusException
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.SessionType
import org.json.JSONException
import org.json.JSONObject
import com.google.gson.Gson
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID

/**
 * The session fields assigned here but not declared (sessionId, vizSession, ocrSession and the
 * rest) come from the supertypes. They are filled either by the public constructor or by
 * parseSession.
 */
class ClientServerSession : ReadIDSession, ReadIDSessionVariant, LogSubmitter, MetadataRetriever {
    /**
     * Supplies the base URL for the batch request and is handed to HttpRequest, to SessionService
     * and to the DocumentFactory readers of a parsed session.
     */
    private val connectorConfiguration: ConnectorConfiguration

    /**
     * Controls what is sent. vizCommit and ocrCommit gate the image parts,
     * transportEncryptionCertificate turns on body encryption, and analyticsEnabled and
     * excludeVizAndDataGroupsData govern sendLog.
     */
    private val clientConfiguration: ClientConfiguration
    /**
     * Sessions built by parseSession copy the caller's status. That status is already COMMITTED by
     * then, because onCommitSuccess sets it before parsing.
     */
    private var commitStatus: ReadIDSessionVariant.State = ReadIDSessionVariant.State.UNCOMMITTED
    /**
     * Left out of Java serialization and not set by the public constructor; getSessionService
     * recreates it whenever it is null.
     */
    @Transient
    private var sessionService: SessionService? = null

    /**
     * Passed to every SessionService call. When it is null, sendLog drops the message and the
     * three metadata methods report a NullPointerException instead of calling the service.
     */
    private val jwtToken: String?

    companion object {
        private const val TAG = "ClientServerSession"
        // The ${'$'} template yields a literal dollar sign, so this is the text "$batch", which
        // createBatchRequest resolves against the base URL.
        private const val ODATA_BATCH_PATH = "${'$'}batch"
        // Relative path of the POST part that carries the session JSON.
        private const val NEW_SESSION_ACTION_PATH = "newSession"
        private const val serialVersionUID = 1L

        // Reads the platform's per-device ANDROID_ID; the constructor stores the result as
        // deviceId even when it is null.
        private fun readAndroidId(context: Context): String? {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        // Returns the persisted instance id, creating a random one on first use.
        private fun getOrCreateInstanceId(context: Context): String? {
            // The id is kept in the private "identifier" preferences file, so it survives restarts
            // and is shared by every session this app creates.
            val prefs = context.getSharedPreferences("identifier", Context.MODE_PRIVATE)
            if (!prefs.contains("instanceId")) {
                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so the getString below already sees the new UUID.
                prefs.edit()
                    .putString("instanceId", UUID.randomUUID().toString())
                    .apply()
            }
            return prefs.getString("instanceId", null)
        }
    }

    /**
     * Creates a fresh, uncommitted session. A new ClientServerNFCSession is given the active
     * authentication challenge and the filter and certificate from clientConfiguration, and it
     * supplies the session id.
     */
    constructor(
        context: Context,
        connectorConfiguration: ConnectorConfiguration,
        activeAuthenticationChallenge: Challenge,
        clientConfiguration: ClientConfiguration,
        jwtToken: String?
    ) {
        val session = ClientServerNFCSession(
            activeAuthenticationChallenge,
            connectorConfiguration,
            clientConfiguration.icaoDgsFilter,
            clientConfiguration.transportEncryptionCertificate
        )

        this.connectorConfiguration = connectorConfiguration
        this.clientConfiguration = clientConfiguration
        this.jwtToken = jwtToken

        // The session id is taken from the NFC session so that both share one id;
        // buildMultipartBody later writes it into every image path.
        sessionId = session.sessionId
        instanceId = getOrCreateInstanceId(context)
        // clientId is the app's package name, instanceId the persisted random UUID and deviceId
        // the ANDROID_ID.
        clientId = context.applicationContext.packageName
        deviceId = readAndroidId(context)

        nfcSession = session
        sessionType = clientConfiguration.sessionType
        icaoDgsFilter = clientConfiguration.icaoDgsFilter
    }

    /**
     * Used only by parseSession for the session returned by the server. It copies the
     * configuration, token and commit status and creates the SessionService at once, leaving the
     * inherited fields to be filled from JSON.
     */
    private constructor(
        connectorConfiguration: ConnectorConfiguration,
        clientConfiguration: ClientConfiguration,
        jwtToken: String?,
        commitStatus: ReadIDSessionVariant.State
    ) {
        this.connectorConfiguration = connectorConfiguration
        this.clientConfiguration = clientConfiguration
        this.commitStatus = commitStatus
        this.jwtToken = jwtToken
        this.sessionService = SessionService(connectorConfiguration)
    }

    /**
     * Nulls the OCR results and the raw data-group and SOD bytes in place, so only the rest of the
     * log remains. sendLog calls it only on a copy.
     */
    private fun redactLogMessage(logMessage: LogMessage) {
        logMessage.mrzocr = null
        logMessage.viz?.let { vizLogMessage ->
            vizLogMessage.front?.let { it.result?.ocrResult = null }
            vizLogMessage.back?.let { it.result?.ocrResult = null }
            vizLogMessage.custom?.let { it.result?.ocrResult = null }
        }
        logMessage.document?.let { documentLogMessage ->
            documentLogMessage.dg1 = null
            documentLogMessage.dg2 = null
            documentLogMessage.dg7 = null
            documentLogMessage.dg11 = null
            documentLogMessage.dg12 = null
            documentLogMessage.dg14 = null
            documentLogMessage.dg15 = null
            documentLogMessage.edlDg1 = null
            documentLogMessage.edlDg5 = null
            documentLogMessage.edlDg11 = null
            documentLogMessage.edlDg12 = null
            documentLogMessage.sod?.let { sod ->
                sod.dataGroupBytes3 = null
                sod.dataGroupBytes4 = null
                sod.dataGroupBytes5 = null
                sod.dataGroupBytes6 = null
                sod.dataGroupBytes7 = null
                sod.dataGroupBytes8 = null
                sod.dataGroupBytes9 = null
                sod.dataGroupBytes10 = null
                sod.dataGroupBytes10 = null
                sod.dataGroupBytes11 = null
                sod.dataGroupBytes12 = null
                sod.dataGroupBytes13 = null
                sod.dataGroupBytes14 = null
                sod.dataGroupBytes15 = null
                sod.dataGroupBytes16 = null
                sod.sodFile = null
                documentLogMessage.com = null
            }
        }
    }

    override fun sendLog(logMessage: LogMessage) {
        // Analytics must be enabled and a token present; otherwise the message is dropped without
        // any callback.
        if (clientConfiguration.analyticsEnabled && jwtToken != null) {
            var message = logMessage
            // Redaction runs only when excludeVizAndDataGroupsData is set; otherwise the original
            // message is posted unchanged.
            if (clientConfiguration.excludeVizAndDataGroupsData) {
                // Work on a deep copy so the caller's message is left untouched.
                val gson = Gson()
                message = gson.fromJson(gson.toJson(message), LogMessage::class.java)
                redactLogMessage(message)
            }
            // jwtToken is a val, so the null check above smart-casts it to non-null here.
            getSessionService().postAnalyticsLog(jwtToken, message)
        }
    }

    /**
     * Sends manufacturer and model as a DeviceLocationRequest. Without a token, the error handler
     * is called right away and no request is made.
     */
    override fun retrieveNFCLocation(
        manufacturer: String,
        deviceModel: String,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        if (this.jwtToken != null)
            getSessionService().getDeviceLocation(
                this,
                jwtToken,
                DeviceLocationRequest(manufacturer, deviceModel),
                successHandler,
                errorHandler
            )
        else
            errorHandler.onError(NullPointerException("\'jwtToken\' has not been initialized properly."))
    }

    /**
     * Same token gate as retrieveNFCLocation. The four chip values may be null and are passed
     * unchanged in the IcaoDocumentRequest.
     */
    override fun getIcaoDocumentMetadata(
        chipManufacturer: String?,
        chipModel: String?,
        chipFirmware: String?,
        chipOs: String?,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        if (this.jwtToken != null)
            getSessionService().getIcaoDocument(
                this,
                jwtToken,
                IcaoDocumentRequest(chipManufacturer, chipModel, chipFirmware, chipOs),
                successHandler,
                errorHandler
            )
        else
            errorHandler.onError(NullPointerException("\'jwtToken\' has not been initialized properly."))
    }

    /**
     * Same token gate. Library name, version and build go to getEdlDocument wrapped in an
     * EdlDocumentRequest.
     */
    override fun getDocumentMetadata(
        libraryName: String?,
        libraryVersion: String?,
        libraryBuild: String?,
        successHandler: SuccessCallback,
        errorHandler: ErrorCallback
    ) {
        if (this.jwtToken != null)
            getSessionService().getEdlDocument(
                this,
                jwtToken,
                EdlDocumentRequest(libraryName, libraryVersion, libraryBuild),
                successHandler,
                errorHandler
            )
        else
            errorHandler.onError(NullPointerException("\'jwtToken\' has not been initialized properly."))
    }

    /**
     * Assembles the batch: first a POST part with the session JSON, then one PUT part for each
     * available image, in this order: VIZ session front and back, VIZ images front, back and
     * custom, then the MRZ image. An image part is skipped when its flag is off, its container is
     * null or its bytes are null.
     */
    private fun buildMultipartBody(): StreamableBody {
        val body = MultipartContent()

        // Transmit the session object.
        val sessionBody: StreamableBody = object : StreamableBody {
            override fun getHeaders(): Map<String, String> {
                return mapOf(kotlin.Pair("Content-Type", "application/json"))
            }

            @Throws(IOException::class)
            override fun writeTo(outputStream: OutputStream) {
                try {
                    // Without an explicit charset, OutputStreamWriter uses the platform default,
                    // which is UTF-8 on Android.
                    val writer = OutputStreamWriter(outputStream)
                    writer.write(
                        with(ReadIDSessionSerializer) {
                            this@ClientServerSession.toJson(clientConfiguration, connectorConfiguration)
                        }.toString()
                    )
                    // The writer is flushed but not closed, because closing it would also close
                    // the shared stream the following parts are written to.
                    writer.flush()
                } catch (e: JSONException) {
                    Log.e(TAG, "Unable to serialize to JSON", e)
                    // The JSONException is wrapped so that it fits the IOException contract of
                    // writeTo.
                    throw IOException("Error writing JSON", e)
                }
            }
        }
        // The session part is added first. handleMultipartResponse inspects only the first
        // response part and treats it as the answer to this POST.
        body.addPart(
            MultipartRequestPart(
                "POST",
                NEW_SESSION_ACTION_PATH,
                sessionBody
            )
        )

        // Transmit the VIZ session if applicable.
        if (clientConfiguration.vizCommit && vizSession != null) {
            // The mutable property is read once into a local, so the check and the later accesses
            // see the same object.
            val currentVizSession = vizSession
            currentVizSession!!.frontImage?.let { image ->
                val imageData = image.imageData
                if (imageData != null) {
                    // For the session id "abc" this gives
                    // Sessions('abc')/vizSession/frontImage/image.
                    val path = "Sessions('%sessionId%')/vizSession/frontImage/image"
                        .replace("%sessionId%", sessionId)
                    val part: StreamableBody = StreamContent(imageData)
                    body.addPart(
                        MultipartRequestPart(
                            "PUT",
                            path,
                            part
                        )
                    )
                }
            }
            currentVizSession.backImage?.let { image ->
                val imageData = image.imageData
                if (imageData != null) {
                    val path = "Sessions('%sessionId%')/vizSession/backImage/image"
                        .replace("%sessionId%", sessionId)
                    val part: StreamableBody = StreamContent(imageData)
                    body.addPart(
                        MultipartRequestPart(
                            "PUT",
                            path,
                            part
                        )
                    )
                }
            }
        }

        // Transmit VIZ images if applicable.
        if (clientConfiguration.vizCommit && vizImages != null) {
            // Each VIZ image wraps its picture one level deeper (vizImage.image), hence the nested
            // let and the extra /image segment in these paths.
            val currentVizImages = vizImages
            currentVizImages!!.frontVizImage?.let { vizImage ->
                vizImage.image?.let { image ->
                    val imageData = image.imageData
                    if (imageData != null) {
                        val path = "Sessions('%sessionId%')/vizImages/vizFront/image/image"
                            .replace("%sessionId%", sessionId)
                        val part: StreamableBody = StreamContent(imageData)
                        body.addPart(
                            MultipartRequestPart(
                                "PUT",
                                path,
                                part
                            )
                        )
                    }
                }
            }
            currentVizImages.backVizImage?.let { vizImage ->
                vizImage.image?.let { image ->
                    val imageData = image.imageData
                    if (imageData != null) {
                        val path = "Sessions('%sessionId%')/vizImages/vizBack/image/image"
                            .replace("%sessionId%", sessionId)
                        val part: StreamableBody = StreamContent(
                            imageData
                        )
                        body.addPart(
                            MultipartRequestPart(
                                "PUT",
                                path,
                                part
                            )
                        )
                    }
                }
            }
            currentVizImages.customVizImage?.let { vizImage ->
                vizImage.image?.let { image ->
                    val imageData = image.imageData
                    if (imageData != null) {
                        val path = "Sessions('%sessionId%')/vizImages/vizCustom/image/image"
                            .replace("%sessionId%", sessionId)
                        val part: StreamableBody = StreamContent(
                            imageData
                        )
                        body.addPart(
                            MultipartRequestPart(
                                "PUT",
                                path,
                                part
                            )
                        )
                    }
                }
            }
        }

        // Transmit (select) MRZ images if applicable.
        if (clientConfiguration.ocrCommit && ocrSession != null) {
            // Only the MRZ image of the OCR session is sent; nothing else from it becomes a
            // separate part.
            ocrSession!!.mrzImage?.let { image ->
                val imageData = image.imageData
                if (imageData != null) {
                    val path = "Sessions('%sessionId%')/ocrSession/mrzImage/image"
                        .replace("%sessionId%", sessionId)
                    val part: StreamableBody = StreamContent(imageData)
                    body.addPart(
                        MultipartRequestPart(
                            "PUT",
                            path,
                            part
                        )
                    )
                }
            }
        }

        // With a transport certificate, the whole multipart body is passed to
        // BaseFragment.encryptBody and its result is sent instead. Without a certificate, the
        // plain body is returned.
        return clientConfiguration.transportEncryptionCertificate?.let { BaseFragment.encryptBody(body, it) } ?: body
    }

    @Throws(IOException::class)
    private fun createBatchRequest(body: StreamableBody): HttpRequest {
        // URL(base, "$batch") resolves relatively: a base ending in /api/ gives one ending in
        // /api/$batch, while a base ending in /api would have its api segment replaced.
        var url = connectorConfiguration.baseUrl
        try {
            url = URL(url, ODATA_BATCH_PATH)
        } catch (e: MalformedURLException) {
            // On a malformed URL the error is only logged, and the base URL itself is used for the
            // request.
            Log.e(TAG, "We should not be able to reach this point with a bad base URL", e)
        }
        return HttpRequest(
            url,
            connectorConfiguration,
            body
        )
    }

    /**
     * Commit this ReadID session to the backend.
     *
     * @param completionHandler The completion handler to be called upon successful completion.
     * @param errorHandler      The error handler to be called upon unsuccessful completion or error.
     * @throws IllegalStateException If this session has already been committed.
     */
    override fun commit(
        completionHandler: CompletionHandler, errorHandler: ErrorCallback
    ) {
        // SENDING is set before the body is built, so a second commit while the request is in
        // flight also fails this check.
        check(commitStatus == ReadIDSessionVariant.State.UNCOMMITTED) { "Session has already been committed!" }
        commitStatus = ReadIDSessionVariant.State.SENDING
        try {
            val body = buildMultipartBody()
            // On success the status moves to COMMITTED and the reply is parsed; on failure it goes
            // back to UNCOMMITTED, so commit may be called again.
            createBatchRequest(body).send().subscribe(
                { r: ConnectorResponse? ->
                    onCommitSuccess(
                        completionHandler,
                        errorHandler,
                        r!!
                    )
                }
            ) { throwable: Throwable -> onCommitFailure(errorHandler, throwable) }
        } catch (e: IOException) {
            // The body or the request could not be built, so nothing was sent. The status is reset
            // to allow a retry.
            commitStatus = ReadIDSessionVariant.State.UNCOMMITTED
            errorHandler.onError(e)
        }
    }

    override fun getCommitStatus(): ReadIDSessionVariant.State {
        return commitStatus
    }

    private fun onCommitSuccess(
        completionHandler: CompletionHandler,
        errorHandler: ErrorCallback,
        result: ConnectorResponse
    ) {
        // Set before parsing, so the parsed session inherits COMMITTED. The status stays COMMITTED
        // even when the reply later turns out to be an error.
        commitStatus = ReadIDSessionVariant.State.COMMITTED
        handleMultipartResponse(result, completionHandler, errorHandler)
    }

    private fun onCommitFailure(errorHandler: ErrorCallback, throwable: Throwable) {
        commitStatus = ReadIDSessionVariant.State.UNCOMMITTED
        errorHandler.onError(throwable)
    }

    /**
     * Accepts only a MultipartResponse whose first part is an EmbeddedHttpPart. A 201 with no body
     * gives onCompleted(null) and a JSON body gives the parsed session. Anything else becomes an
     * HttpStatusException, e.g. a 400 part with no body yields HttpStatusException(400, reason).
     */
    private fun handleMultipartResponse(
        response: ConnectorResponse,
        completionHandler: CompletionHandler,
        errorHandler: ErrorCallback
    ) {
        if (response !is MultipartResponse) {
            errorHandler.onError(IllegalArgumentException("Response is not a MultipartMimeResponsePart"))
            return
        }
        val parts = response.parts
        if (parts.isEmpty()) {
            errorHandler.onError(
                IllegalArgumentException("MultipartMimeResponsePart does not contain any MIME parts")
            )
            return
        }
        // Later parts, including the replies to the image PUTs, are ignored.
        val part = parts[0]
        if (part is EmbeddedHttpPart) {
            val embeddedHttpPart: ConnectorResponse? = part.embeddedPart
            if (embeddedHttpPart == null && part.statusCode == 201) {
                // Sending was successful, no data to process!
                completionHandler.onCompleted(null)
                return
            }
            if (embeddedHttpPart is JsonPart) {
                try {
                    completionHandler.onCompleted(
                        parseSession(embeddedHttpPart.json!!)
                    )
                } catch (e: JSONException) {
                    Log.e(TAG, "Error parsing response: ${e.message}", e)
                    errorHandler.onError(e)
                } catch (e: IllegalArgumentException) {
                    Log.e(TAG, "Error parsing response: ${e.message}", e)
                    errorHandler.onError(e)
                }
            } else {
                errorHandler.onError(HttpStatusException(part.statusCode, part.reasonPhrase))
            }
        } else {
            errorHandler.onError(
                IllegalArgumentException(
                    "Unexpected content in multipart response, expected wrapped HTTP response"
                )
            )
        }
    }

    @Throws(JSONException::class)
    private fun parseSession(json: JSONObject): ClientServerSession {
        val session = ClientServerSession(
            connectorConfiguration,
            clientConfiguration,
            jwtToken,
            commitStatus
        )

        session.sessionId = json.optStringOrNull("sessionId")
        session.instanceId = json.optStringOrNull("instanceId")
        session.clientId = json.optStringOrNull("clientId")
        session.deviceId = json.optStringOrNull("deviceId")
        session.opaqueId = json.optStringOrNull("opaqueId")
        session.customerApplicationReference = json.optStringOrNull("customerApplicationReference")
        // Falls back to STANDARD when the key is missing or names no SessionType constant; for
        // instance "FOO" makes valueOf throw IllegalArgumentException.
        session.sessionType = try {
            json.optStringOrNull("sessionType")?.let { SessionType.valueOf(it) }
                ?: SessionType.STANDARD
        } catch (e: IllegalArgumentException) {
            SessionType.STANDARD // Default to STANDARD if the json is invalid or doesn't include the sessionType.
        } catch (e: NullPointerException) {
            SessionType.STANDARD // Default to STANDARD if the json is invalid or doesn't include the sessionType.
        }
        // The filter is read only when dgsFilterEnabled is true; optBoolean returns false for a
        // missing key.
        if (json.optBoolean("dgsFilterEnabled")) {
            session.icaoDgsFilter = json.getDataGroupSet("icaoDgsFilter")
        }
        // Each date is assigned only when getDate returns non-null; otherwise the session keeps
        // its default.
        json.getDate("creationDate")?.let { date ->
            session.creationDate = date
        }
        json.getDate("expiryDate")?.let { date ->
            session.expiryDate = date
        }
        json.optJSONObject("documentContent")?.let { o ->
            session.documentContent = DocumentFactory.readDocumentContent(
                session.connectorConfiguration,
                o
            )
        }
        json.optJSONObject("consolidatedIdentityData")?.let { o ->
            session.consolidatedIdentityData = DocumentFactory.readConsolidatedIdentity(o)
        }
        // The VIZ, OCR and VIZ image readers receive the sessionId parsed above, so sessionId must
        // be assigned before these calls.
        json.optJSONObject("vizSession")?.let { vizSession ->
            session.vizSession = DocumentFactory.readVizSession(
                session.connectorConfiguration,
                session.sessionId,
                vizSession
            )
        }
        json.optJSONObject("ocrSession")?.let { ocrSession ->
            session.ocrSession = DocumentFactory.readOcrSession(
                session.connectorConfiguration,
                session.sessionId,
                ocrSession
            )
        }
        json.optJSONObject("vizImages")?.let { vizImages ->
            session.vizImages = DocumentFactory.readVizImages(
                session.connectorConfiguration,
                session.sessionId,
                vizImages
            )
        }
        // This lambda parameter shadows the outer json; inside the block, json is the nested
        // object.
        json.optJSONObject("nfcSession")?.let { json ->
            session.nfcSession = DocumentFactory.readNfcSession(json)
        }
        json.optJSONObject("app")?.let { json ->
            session.app = DocumentFactory.readApp(json)
        }
        json.optJSONObject("chip")?.let { json ->
            session.chip = DocumentFactory.readChip(json)
        }
        json.optJSONObject("deviceInfo")?.let { json ->
            session.deviceInfo = DocumentFactory.readDeviceInfo(json)
        }
        json.optJSONObject("lib")?.let { json ->
            session.lib = DocumentFactory.readLib(json)
        }
        return session
    }

    /**
     * Creates the service on first use and caches it in the transient field, so it is rebuilt
     * again after deserialization.
     */
    private fun getSessionService(): SessionService {
        var service = sessionService
        if (service == null) {
            service = SessionService(connectorConfiguration)
            sessionService = service
        }
        return service
    }
}
