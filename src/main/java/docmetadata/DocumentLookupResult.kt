package docmetadata

import metadatadb.DocumentVersion
import nl.galtatia.mrtd.model.DocumentMetadata

/**
 * Container for result of database query
 */
class DocumentLookupResult {

    /**
     * Server or client
     */
    val source: DocumentMetadata.Source

    /**
     * Timestamp of the queried database
     */
    val timestamp: Long

    /**
     * Document version found by the query; may be null.
     */
    val metadata: DocumentVersion?

    constructor(source: DocumentMetadata.Source, timestamp: Long, metadata: DocumentVersion?) {
        // Metadata is null when the query ran but found no matching document version.
        this.source = source
        this.timestamp = timestamp
        this.metadata = metadata
    }
}
