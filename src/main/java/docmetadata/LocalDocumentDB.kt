/*
 * Reads a metadata database once from a stream at construction, decrypting it when a key string is
 * given, and answers document queries from it. Each answer is wrapped as a client-sourced
 * DocumentLookupResult with the database timestamp and, when a tracker exists, logged and sent
 * right away.
 */
package docmetadata

import metadatadb.DocumentVersion
import metadatadb.MetadataDatabase
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.nfcjmrtd.MRTDAnalyticsLogger
import passport.CipherProvider
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream

class LocalDocumentDB @Throws(IOException::class) constructor(inputStream: InputStream, version: String, private val tracker: MRTDAnalyticsLogger?) {

    /**
     * An empty key string parses the stream as is; otherwise it is read through a decrypting
     * CipherInputStream, and cipher setup errors are rethrown as IOException so callers handle one
     * exception type.
     */
    private val database = try {
        if (version.isEmpty()) {
            MetadataDatabase(inputStream)
        } else {
            val cipherStream = CipherInputStream(inputStream, CipherProvider.createCipher(Cipher.DECRYPT_MODE, version))
            MetadataDatabase(cipherStream)
        }
    } catch(e: GeneralSecurityException) {
        throw IOException("Could not decrypt database", e)
    }

    private fun buildResult(p: DocumentVersion?) = DocumentLookupResult(
            DocumentMetadata.Source.CLIENT,
            database.timestamp,
            p
    ).also {
        tracker?.apply {
            logDocumentMetadata(it)
            sendLogs()
        }
    }

    /**
     * Always returns a result object; a document that is not found appears as null metadata, not
     * as a null result.
     */
    fun findDocument(docCode: String, issuingCountry: String?, version: Int): DocumentLookupResult = buildResult(database.getDocumentVersion(docCode, issuingCountry, version))
    fun findIcaoDocument(docCode: String, issuingCountry: String?, primaryId: String?, secondaryId: String?): DocumentLookupResult = buildResult(database.getIcaoDocumentVersion(docCode, issuingCountry, primaryId, secondaryId))

}
