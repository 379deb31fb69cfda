/*
 * Looks up identity-document metadata, the NFC read location and chip support, by document code
 * and issuing country plus either a version number or primary and secondary identifiers. Every
 * public fetch method funnels into queryDocument or queryIcaoDocument, which normalise code and
 * country, then ask the remote database when the session can query it and the local one otherwise.
 * The raw DocumentLookupResult is mapped to a DocNFCLocation or NFCChipSupport before reaching the
 * caller's callback. Missing input and server failures are passed on as null rather than thrown,
 * so callers cannot tell failure from no match.
 */
package docmetadata

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import app.document.BaseFragment
import java.io.IOException
import java.util.Locale
import metadatadb.ChipSupport
import metadatadb.NfcReadLocation
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDAnalyticsLogger
import nl.galtatia.nfclocation.DocNFCLocation
import org.jmrtd.lds.icao.ICAOCountry as CountryInfoLookup
import callback.SuccessCallback

/**
 * Prefix of the warning that normalizeDocCode logs; the offending code is appended after it.
 */
const val INVALID_CODE = "Invalid document code: "

class DocumentInfoLookup {

    private val remoteDb: RemoteDocumentDB
    /**
     * The first constructor leaves this null when remote queries work, but the other constructors
     * set it directly, so both sources can exist; remote still wins because the query methods
     * check canQuery first.
     */
    private val localDb: LocalDocumentDB?

    constructor(context: Context, readIDSession: ReadIDSession) {
        val tracker = MRTDAnalyticsLogger(context, readIDSession)
        remoteDb = RemoteDocumentDB(readIDSession, tracker)
        localDb = if (remoteDb.canQuery()) {
            // No local db, but can query remote one.
            null
        } else {
            // No remote, need local copy
            try {
                val db = context.assets.open("metadata.enc", AssetManager.ACCESS_BUFFER)
                LocalDocumentDB(db, BaseFragment.deviceKey(context), tracker)
            } catch (e: IOException) {
                throw IllegalArgumentException("No database available for document info. For Client-Server: pass a valid ClientServerReadIDSession. For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies.")
            }
        }
    }

    /**
     * Keeps a caller-supplied local database while still building the remote one from the session,
     * so the local one is consulted only when that session cannot query.
     */
    constructor(context: Context, localDocumentDB: LocalDocumentDB, readIDSession: ReadIDSession) {
        val tracker = MRTDAnalyticsLogger(context, readIDSession)
        remoteDb = RemoteDocumentDB(readIDSession, tracker)
        this.localDb = localDocumentDB
    }

    /**
     * Takes both databases ready-made, so callers can inject either source and whatever tracker
     * those objects were given.
     */
    constructor(localDocumentDB: LocalDocumentDB, remoteDocumentDB: RemoteDocumentDB) {
        this.localDb = localDocumentDB
        this.remoteDb = remoteDocumentDB
    }

    /**
     * Null only when no local database is held; LocalDocumentDB itself always returns a result
     * object, whose metadata may be null.
     */
    private fun queryLocal(docCode: String, country: String?, version: Int): DocumentLookupResult? {
        return localDb?.let {
            it.findDocument(docCode, country, version)
        }
    }

    /**
     * Identifiers come first here but after the country in findIcaoDocument, so the arguments are
     * reordered on the way through.
     */
    private fun queryLocalIcao(primary: String?, secondary: String?, docCode: String, country: String?): DocumentLookupResult? {
        return localDb?.let {
            it.findIcaoDocument(docCode, country, primary, secondary)
        }
    }

    /**
     * Upper-cases with the default locale and checks for two characters, the first one of A, C, D,
     * I, P, V and the second a letter, digit or '<'. A bad code is only logged and is still used
     * for the lookup, e.g. "xyz" becomes "XYZ" and is returned.
     */
    private fun normalizeDocCode(documentCode: String): String {
        val loc = Locale.getDefault()
        val code = documentCode.uppercase(loc)

        val validCode = code.length == 2 && code[0] in setOf('A', 'C', 'D', 'I', 'P', 'V') && code[1] in "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ<"
        if (!validCode) {
            Log.w("DocumentDB", INVALID_CODE + documentCode)
        }
        return code
    }

    /**
     * Yields null when the result, its metadata or its read location is missing, or when the
     * location has no counterpart; ID_MIDDLE maps to ID_CARD and DL_MIDDLE to EDL.
     */
    private fun toDocLocation(p: DocumentLookupResult?): DocNFCLocation? {
        p?.let {
            it.metadata?.let { metadata ->
                val locationData = metadata.nfcReadLocation ?: return null
                return when (locationData) {
                    NfcReadLocation.PASSPORT_FRONT_LOW -> DocNFCLocation.PASSPORT_FRONT_LOW
                    NfcReadLocation.PASSPORT_FRONT_MIDDLE -> DocNFCLocation.PASSPORT_FRONT_MIDDLE
                    NfcReadLocation.PASSPORT_INNER_BACK_MIDDLE -> DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE
                    NfcReadLocation.ID_MIDDLE -> DocNFCLocation.ID_CARD
                    NfcReadLocation.DL_MIDDLE -> DocNFCLocation.EDL
                    else -> null
                }
            }
        }
        return null
    }

    /**
     * Looks up the NFC read location for a document by document code, issuing country and version.
     */
    fun fetchDocumentLocation(docCode: String?, country: String?, version: Int, successHandler: SuccessCallback) {
        // The inner callback gets the raw lookup result, possibly null, and forwards only the
        // mapped location; the nullable cast lets null through.
        queryDocument(docCode, country, version) {
            successHandler.onSuccess(toDocLocation(it as DocumentLookupResult?))
        }
    }

    /**
     * Looks up the NFC read location for an ICAO document by document code, issuing country and identifiers.
     */
    fun fetchIcaoDocumentLocation(docCode: String?, country: String?, primary: String?, secondary: String?, successHandler: SuccessCallback) {
        queryIcaoDocument(docCode, country, primary, secondary) {
            successHandler.onSuccess(toDocLocation(it as DocumentLookupResult?))
        }
    }

    /**
     * Looks up the EDL document metadata, from the server when it can be queried, else from the local database.
     */
    fun queryDocument(type: String?, country: String?, version: Int, successHandler: SuccessCallback) {
        // A missing document code ends the lookup at once with null, without touching either
        // database.
        if (type == null) {
            successHandler.onSuccess(null)
            return
        }

        val docCode = normalizeDocCode(type)
        val issuingState = normalizeIssuingCountry(country)

        // The failure handler logs and answers null, so the caller's callback is invoked on both
        // success and error.
        if (remoteDb.canQuery()) {
            remoteDb.fetchDocumentMetadata(docCode, issuingState, version, successHandler) {
                Log.w("DocumentDB", "Failed to get EDL document info from server, returning null", it)
                successHandler.onSuccess(null)
            }
        } else {
            // The local lookup is synchronous, so on this path the callback fires before this
            // method returns.
            successHandler.onSuccess(queryLocal(docCode, issuingState, version))
        }
    }

    /**
     * Looks up the ICAO document metadata, from the server when it can be queried, else from the local database.
     */
    fun queryIcaoDocument(type: String?, country: String?, primary: String?, secondary: String?, successHandler: SuccessCallback) {
        if (type == null) {
            successHandler.onSuccess(null)
            return
        }

        val docCode = normalizeDocCode(type)
        val issuingState = normalizeIssuingCountry(country)

        if (remoteDb.canQuery()) {
            remoteDb.fetchIcaoDocumentMetadata(docCode, issuingState, primary, secondary, successHandler) {
                Log.w("DocumentDB", "Failed to get ICAO document info from server, returning null", it)
                successHandler.onSuccess(null)
            }
        } else {
            successHandler.onSuccess(queryLocalIcao(primary, secondary, docCode, issuingState))
        }
    }

    /**
     * Null stays null; otherwise the code is upper-cased and, when exactly three characters,
     * canonicalised through the ICAO country table. A wrong length or unknown code is logged and
     * passed on upper-cased, e.g. "d" is returned as "D".
     */
    private fun normalizeIssuingCountry(country: String?) = country?.let {

        val loc = Locale.getDefault()
        val alpha3Code = it.uppercase(loc)

        if (alpha3Code.length != 3) {
            val code = "Invalid issuing country alpha 3 code length: $country"
            Log.w("DocumentDB", code)
            alpha3Code
        } else try {
            CountryInfoLookup.getInstance(alpha3Code).toAlpha3Code()
        } catch (e: IllegalArgumentException) {
            Log.w("DocumentDB", "Unknown issuing country alpha 3 code: $country")
            alpha3Code
        }
    }

    private fun toChipSupport(p: DocumentLookupResult?): NFCChipSupport? {
        p?.let {
            it.metadata?.let { metadata ->
                val chipSupportData = metadata.chipSupport ?: return null
                return when (chipSupportData) {
                    ChipSupport.SUPPORTED -> NFCChipSupport.SUPPORTED
                    ChipSupport.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
                    ChipSupport.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
                    ChipSupport.UNKNOWN -> NFCChipSupport.UNKNOWN
                    else -> NFCChipSupport.UNKNOWN
                }
            }
        }
        return null
    }

    /**
     * Follows the same path as fetchDocumentLocation, so a null code or a server failure reports
     * null.
     */
    fun fetchDocumentChipSupport(docCode: String?, country: String?, version: Int, successHandler: SuccessCallback) {
        queryDocument(docCode, country, version) {
            successHandler.onSuccess(toChipSupport(it as DocumentLookupResult?))
        }
    }

    /**
     * ICAO counterpart of fetchDocumentChipSupport, keyed by primary and secondary identifiers
     * instead of a version.
     */
    fun fetchIcaoChipSupport(docCode: String?, country: String?, primary: String?, secondary: String?, successHandler: SuccessCallback) {
        queryIcaoDocument(docCode, country, primary, secondary) {
            successHandler.onSuccess(toChipSupport(it as DocumentLookupResult?))
        }
    }

}
