package metadatadb

import java.io.IOException
import java.io.InputStream

enum class ChipSupport { SUPPORTED, UNSUPPORTED, NO_CHIP, UNKNOWN }

enum class NfcReadLocation { PASSPORT_FRONT_LOW, PASSPORT_FRONT_MIDDLE, PASSPORT_INNER_BACK_MIDDLE, ID_MIDDLE, DL_MIDDLE }

enum class AccessControlLimitationType { NONE, NO_BAC, NO_PACE, UNKNOWN }

/**
 * What the database knows of one version of a document. An empty column reads as null.
 */
class DocumentVersion(
    val chipSupport: ChipSupport?,
    val nfcReadLocation: NfcReadLocation?,
    val accessControlLimitation: AccessControlLimitationType?,
    val fallbackAccessControlLimitation: AccessControlLimitationType?,
    val extendedLengthApduSupported: Boolean?,
    val extendedLengthFallbackSupport: Boolean?,
)

/**
 * The document metadata database (assets/metadata.enc once decrypted, or the connector's reply):
 * UTF-8 text, the first line the creation time in milliseconds, then one document version a line,
 * `kind;code;country;key;chipSupport;readLocation;limitation;fallbackLimitation;extLength;extLengthFallback`.
 * kind is EDL (key: the version number) or ICAO (key: `from-until`, the range of dates of expiry,
 * YYMMDD, that the version covers; empty covers all). The first matching line wins.
 */
class MetadataDatabase @Throws(IOException::class) constructor(inputStream: InputStream) {

    val timestamp: Long

    private val rows: List<List<String>>

    init {
        val lines = inputStream.bufferedReader(Charsets.UTF_8).readLines().filter { it.isNotBlank() }
        timestamp = lines.firstOrNull()?.trim()?.toLongOrNull() ?: throw IOException("Not a metadata database")
        rows = lines.drop(1).map { it.split(";") }.filter { it.size == 10 }
    }

    fun getDocumentVersion(docCode: String, issuingCountry: String?, version: Int): DocumentVersion? =
        find("EDL", docCode, issuingCountry) { it == version.toString() }

    /**
     * primaryId and secondaryId are the holder's date of birth and the document's date of expiry;
     * the version is chosen by the date of expiry.
     */
    fun getIcaoDocumentVersion(docCode: String, issuingCountry: String?, primaryId: String?, secondaryId: String?): DocumentVersion? =
        find("ICAO", docCode, issuingCountry) { key ->
            val range = key.split("-")
            key.isEmpty() || (secondaryId != null && range.size == 2 && secondaryId >= range[0] && secondaryId <= range[1])
        }

    private fun find(kind: String, docCode: String, country: String?, keyMatches: (String) -> Boolean): DocumentVersion? =
        rows.firstOrNull { it[0] == kind && it[1] == docCode && it[2] == (country ?: "") && keyMatches(it[3]) }?.let {
            DocumentVersion(
                it[4].ifEmpty { null }?.let(ChipSupport::valueOf),
                it[5].ifEmpty { null }?.let(NfcReadLocation::valueOf),
                it[6].ifEmpty { null }?.let(AccessControlLimitationType::valueOf),
                it[7].ifEmpty { null }?.let(AccessControlLimitationType::valueOf),
                it[8].ifEmpty { null }?.toBoolean(),
                it[9].ifEmpty { null }?.toBoolean(),
            )
        }
}
