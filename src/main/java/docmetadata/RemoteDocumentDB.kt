/*
 * Fetches document metadata from the server through the session, which must implement
 * MetadataRetriever. Each reply arrives as bytes, is parsed into a fresh MetadataDatabase and
 * queried with the same keys, so server data is read exactly like the local file. Results become
 * server-sourced DocumentLookupResults, are logged via the optional tracker and go to the success
 * callback. Parse errors go to the error callback, which is also handed to the retriever for its
 * own failures.
 */
package docmetadata

import metadatadb.DocumentVersion
import metadatadb.MetadataDatabase
import connector.MetadataRetriever
import java.io.ByteArrayInputStream
import java.io.IOException
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDAnalyticsLogger
import callback.ErrorCallback
import callback.SuccessCallback

class RemoteDocumentDB(private val readIDSession: ReadIDSession, private val tracker: MRTDAnalyticsLogger?) {

    fun fetchDocumentMetadata(docCode: String, country: String?, version: Int, successHandler: SuccessCallback, errorHandler: ErrorCallback) {
        // Calling this without a retrieving session is a programming error and throws at once,
        // before any callback runs.
        if (!canQuery()) throw IllegalStateException("Only call getEDLDocumentMetadata() when canQuery() returns true!")
        (readIDSession as MetadataRetriever).getDocumentMetadata(docCode, country, version.toString(), {

            try {
                // The reply is cast to ByteArray; an IOException while parsing or querying goes to
                // errorHandler instead of escaping the callback.
                val db = MetadataDatabase(ByteArrayInputStream(it as ByteArray))
                val result = db.getDocumentVersion(docCode, country, version)
                successHandler.onSuccess(buildResult(db, result))
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }, errorHandler)
    }

    fun fetchIcaoDocumentMetadata(docCode: String, country: String?, primary: String?, secondary: String?, successHandler: SuccessCallback, errorHandler: ErrorCallback) {
        // Same guard as the versioned fetch: it throws synchronously instead of reporting through
        // errorHandler.
        if (!canQuery()) throw IllegalStateException("Only call getICAODocumentMetadata() when canQuery() returns true!")
        (readIDSession as MetadataRetriever).getIcaoDocumentMetadata(docCode, country, primary, secondary, {
            try {
                val db = MetadataDatabase(ByteArrayInputStream(it as ByteArray))
                val result = db.getIcaoDocumentVersion(docCode, country, primary, secondary)
                successHandler.onSuccess(buildResult(db, result))
            } catch (e: IOException) {
                errorHandler.onError(e)
            }
        }, errorHandler)
    }

    /**
     * Stamps the result with the timestamp of the database parsed from this reply.
     */
    private fun buildResult(database: MetadataDatabase, p: DocumentVersion?) = DocumentLookupResult(
            DocumentMetadata.Source.SERVER,
            database.timestamp,
            p
    ).also {
        tracker?.apply {
            logDocumentMetadata(it)
            sendLogs()
        }
    }

    /**
     * DocumentInfoLookup uses this to choose between the server and the local file: true exactly
     * when the session type can retrieve metadata.
     */
    fun canQuery() = readIDSession is MetadataRetriever
}
