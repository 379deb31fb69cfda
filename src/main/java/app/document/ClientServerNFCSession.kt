/*
 * NFC session that takes its Active Authentication challenge and session id from a combined
 * Challenge, gets Chip Authentication parameters from a connector, and writes its results into
 * JSON for the server. requestCAChallenge starts at most one live connector request, held in the
 * transient caChallengeFuture. getCAChallenge starts a request if none exists and then waits up to
 * six seconds for the response. fillJson writes the document type, access control, verification
 * status, filtered file data and features into a caller-supplied object. copy carries the
 * challenge, configuration, filter and certificate into a new instance built around super.copy().
 */
package app.document

import android.util.Base64
import android.util.Log
import connector.Challenge
import connector.ConnectorConfiguration
import app.response.ConnectorResponse
import java.io.IOException
import java.math.BigInteger
import java.security.cert.Certificate
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.model.DGsEnum
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCFile
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.VerificationStatus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Takes data group ids that are already converted to shorts, plus an optional session to copy
 * from. When that session is null, init resets the session data.
 */
class ClientServerNFCSession private constructor(
        combinedChallenge: Challenge,
        private val connectorConfiguration: ConnectorConfiguration,
        dgs: Set<Short>?,
        private val certificate: Certificate?,
        originalNFCSession: NFCSession?
) : NFCSession(originalNFCSession), ActiveAuthenticationChallengeProvider, ChipAuthenticationChallengeProvider {
    private val combinedChallenge: Challenge = combinedChallenge

    /**
     * A null filter means every file with content goes into the data JSON. Otherwise only the
     * listed fids and the four fixed ones go in.
     */
    private val dataGroupFilter: Set<Short>?

    @Transient
    private var caChallengeFuture: FutureTask<ConnectorResponse>? = null

    /**
     * Public entry point: it converts DGsEnum values to short ids and passes no original session,
     * so every session built this way starts with reset data.
     */
    constructor(
            aaChallenge: Challenge,
            connectorConfiguration: ConnectorConfiguration,
            dgs: Set<DGsEnum>?,
            certificate: Certificate?
    ) : this(aaChallenge, connectorConfiguration, if (dgs == null) null else DGsEnum.convertToIdSet(dgs), certificate, null)

    init {
        // toSet takes a snapshot, so later changes to the caller's set do not alter the filter.
        dataGroupFilter = if (dgs == null) null else dgs.toSet()

        // A copy passes the original session to the NFCSession constructor and skips the reset, so
        // the copied session data stays in place.
        if (originalNFCSession == null) {
            resetNFCSessionData()
        }
    }

    /**
     * The combined challenge supplies both the AA challenge bytes here and the session id used for
     * the CA request.
     */
    override fun getAAChallenge(): ByteArray? {
        return combinedChallenge.getChallenge()
    }

    val sessionId: String
        get() = combinedChallenge.getSessionId()

    override fun requestCAChallenge(dg14Contents: ByteArray) {
        val pendingRequest = caChallengeFuture
        // A request that is still running, or that finished with a response, is kept. A successful
        // response is therefore never fetched again, even if different DG14 contents are passed
        // later.
        if (pendingRequest != null) {
            // Only a request that failed with an exception is started again
            val keepPending = if (pendingRequest.isDone()) {
                try {
                    pendingRequest.get()
                    true
                } catch (e: ExecutionException) {
                    false
                } catch (e: InterruptedException) {
                    // An interrupted wait counts as still pending, so no new request is sent.
                    true
                }
            } else {
                true
            }
            if (keepPending) {
                Log.d(TAG, "Ignoring request for EAC-CA parameters. Request is already pending.")
                return
            }
        }

        // start the request
        try {
            // send returns the FutureTask that getCAChallenge later waits on. If building the
            // request throws IOException, the earlier future, or null, stays in place.
            caChallengeFuture = ChipAuthChallenge.createChallengeRequest(
                    connectorConfiguration,
                    sessionId,
                    dg14Contents,
                    certificate
            ).send()
        } catch (e: IOException) {
            // The IOException is only logged and not rethrown, so callers see no failure until
            // getCAChallenge returns null.
            Log.d(TAG, "Ignoring request for EAC-CA parameters. Request could not be constructed!")
        }
    }

    /**
     * Returns EAC-CA parameters.
     */
    override fun getCAChallenge(dg14Contents: ByteArray): ChipAuthChallenge? {
        // A future that already failed is not restarted here. get throws ExecutionException and
        // the method returns null, so only requestCAChallenge restarts a failed request.
        var future = caChallengeFuture
        if (future == null) {
            requestCAChallenge(dg14Contents)
            future = caChallengeFuture
        }
        var result: ChipAuthChallenge? = null
        if (future != null) {
            try {
                // This blocks the calling thread for up to 6000 ms. A timeout leaves the future in
                // place, so a later call can still pick up the response.
                val caChallengeResponse = future.get(6000, TimeUnit.MILLISECONDS)
                result = ChipAuthChallenge.fromResponse(caChallengeResponse)
            } catch (e: InterruptedException) {
                Log.w(TAG, "Request for BlindedCAParameters was interrupted!", e)
            } catch (e: TimeoutException) {
                Log.w(TAG, "Request for BlindedCAParameters timed out!", e)
            } catch (e: ExecutionException) {
                Log.w(TAG, "Request for BlindedCAParameters has thrown an exception!", e)
            }

        }
        // This is null when no request could be built or the wait failed. Otherwise it is whatever
        // ChipAuthChallenge.fromResponse made from the response.
        return result
    }

    /**
     * Produces one object per included file, holding the fid and its content as single-line
     * Base64.
     */
    private fun buildDataJson(): JSONArray {
        val result = JSONArray()
        for (file in data) {
            if (shouldIncludeFile(file)) {
                val fileObject = JSONObject()
                fileObject.put("fid", file.fid)
                fileObject.put("data", Base64.encodeToString(file.content, Base64.NO_WRAP))
                result.put(fileObject)
            }
        }
        return result
    }

    private fun shouldIncludeFile(file: NFCFile?): Boolean {
        // Files without content are always skipped, even the four fixed fids below.
        if (file?.content == null) {
            return false
        }
        val fid = file.fid
        if (fid == 286.toShort()
                || fid == 285.toShort()
                || fid == 270.toShort()
                || fid == 271.toShort()) {
            // These files are always included, regardless of the data group filter.
            return true
        } else return if (dataGroupFilter?.contains(fid) != false) {
            // Without a filter all files are included, otherwise only the filtered ones.
            true
        } else {
            // For example, with filter {1, 2} and fid 3: contains returns false, and false !=
            // false is false, so the file is dropped.
            false
        }
    }

    /**
     * Without a verification status the result is an empty object. Otherwise each check and its
     * reason are stored by enum name.
     */
    private fun buildVerificationJson(): JSONObject {
        val result = JSONObject()
        val verificationStatus = verificationStatus
        if (verificationStatus != null) {
            result.put("AA", verificationStatus.getAA().name)
            result.put("AAReason", verificationStatus.getAAReason().name)
            result.put("DS", verificationStatus.getDS().name)
            result.put("DSReason", verificationStatus.getDSReason().name)
            result.put("CS", verificationStatus.cs.name)
            result.put("CSReason", verificationStatus.csReason.name)
            result.put("HT", verificationStatus.ht.name)
            result.put("HTReason", verificationStatus.htReason.name)

            result.put("AAResult", buildAaResultJson(verificationStatus))
            result.put("CAResult", buildCaResultJson(verificationStatus))
        }
        return result
    }

    /**
     * The result stays empty unless there is an AA result with a response, which is then written
     * as Base64.
     */
    private fun buildAaResultJson(verificationStatus: VerificationStatus): JSONObject {
        val result = JSONObject()
        val aaResult = verificationStatus.aaResult
        if (aaResult != null) {
            val response = aaResult.response
            if (response != null) {
                result.put("response", Base64.encodeToString(response, Base64.NO_WRAP))
            }
        }
        return result
    }

    /**
     * keyId is written as the BigInteger's two's-complement bytes. JSONObject.put with a null
     * value removes the key, so missing parts are simply absent.
     */
    private fun buildCaResultJson(verificationStatus: VerificationStatus): JSONObject {
        val result = JSONObject()
        val eaccaResult = verificationStatus.eaccaResult
        if (eaccaResult != null) {
            result.put("keyId", if (eaccaResult.keyId != null) Base64.encodeToString(eaccaResult.keyId!!.toByteArray(), Base64.NO_WRAP) else null)
            result.put("pcdPublicKeyBytes", if (eaccaResult.pcdPublicKey != null) Base64.encodeToString(eaccaResult.pcdPublicKey!!.encoded, Base64.NO_WRAP) else null)
            result.put("oid", eaccaResult.oid)
            result.put("encryptedResponseBytes", if (eaccaResult.encryptedResponse != null) Base64.encodeToString(eaccaResult.encryptedResponse!!.bytes, Base64.NO_WRAP) else null)
        }
        return result
    }

    /**
     * putOpt skips null values, so only the statuses that are set appear in the result.
     * EACTAReason is stored as its raw object, not as a name.
     */
    private fun buildAccessControlJson(): JSONObject {
        val result = JSONObject()
        val accessControlStatus = accessControlStatus
        if (accessControlStatus != null) {
            result.putOpt("BAC", if (accessControlStatus.getBAC() == null) null else accessControlStatus.getBAC()!!.name)
            result.putOpt("BACReason", if (accessControlStatus.bacReason == null) null else accessControlStatus.bacReason!!.name)
            result.putOpt("PACE", if (accessControlStatus.pace == null) null else accessControlStatus.pace!!.name)
            result.putOpt("PACEReason", if (accessControlStatus.paceReason == null) null else accessControlStatus.paceReason!!.name)
            result.putOpt("EACTA", if (accessControlStatus.eacta == null) null else accessControlStatus.eacta!!.name)
            result.putOpt("EACTAReason", accessControlStatus.eactaReason)

            val paceInfo = accessControlStatus.paceInfo
            if (paceInfo != null) {
                val usedPACEAlgorithm = paceInfo.objectIdentifier
                if (usedPACEAlgorithm != null && usedPACEAlgorithm.length > 0) {
                    result.put("usedPACEAlgorithmOID", usedPACEAlgorithm)
                }
                val usedPACEDomainParametersID = paceInfo.parameterId
                // The comparison is strict, so a parameter id equal to Int.MAX_VALUE is also left
                // out. An id of 13 is written as 13.
                if (usedPACEDomainParametersID.compareTo(BigInteger.valueOf(Int.MAX_VALUE.toLong())) < 0) {
                    // IDs that do not fit in an Int are left out of the JSON.
                    result.put("usedPACEDomainParametersID", usedPACEDomainParametersID.toInt())
                }
            }

            val credentialTypesUsed = accessControlStatus.credentialTypesUsed
            // Null credential types are skipped. The rest are written with toString, and the key
            // is only added when the set is non-empty.
            if (credentialTypesUsed != null && credentialTypesUsed.size > 0) {
                val credentialTypesUsedJson = JSONArray()
                for (credentialType in credentialTypesUsed) {
                    if (credentialType != null) {
                        credentialTypesUsedJson.put(credentialType.toString())
                    }
                }
                result.put("credentialTypesUsed", credentialTypesUsedJson)
            }

        }
        return result
    }

    /**
     * Writes into the caller's object and overwrites any existing keys with the same names.
     * Document types other than the two shown leave documentType unset.
     */
    fun fillJson(data: JSONObject) {
        val documentType = documentType
        when (documentType) {
            DocumentType.ICAO_MRTD -> data.put("documentType", "ICAO_MRTD")
            DocumentType.EU_EDL -> data.put("documentType", "EU_EDL")
            else -> {
            }
        }

        data.put("accessControlStatus", buildAccessControlJson())
        data.put("verificationStatus", buildVerificationJson())
        data.put("data", buildDataJson())

        // Features are put into the array as they are, without conversion.
        if (features != null) {
            val featuresJson = JSONArray()
            for (feature in features) {
                featuresJson.put(feature)
            }
            data.put("features", featuresJson)
        }
    }

    /**
     * The filter is already a set of shorts, so this goes through the private constructor. Passing
     * super.copy() as the original makes init skip the reset.
     */
    override fun copy(): NFCSession {
        return ClientServerNFCSession(
                combinedChallenge,
                connectorConfiguration,
                dataGroupFilter,
                certificate,
                super.copy()
        )
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "ClientServerNFCSession"
    }
}
