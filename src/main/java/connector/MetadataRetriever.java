package connector;

import callback.ErrorCallback;
import callback.SuccessCallback;

/**
 * A session that can ask the connector server for metadata: where the phone's NFC antenna is
 * (an Integer, or null when unknown), and the metadata database of a document model (bytes).
 */
public interface MetadataRetriever {
    void retrieveNFCLocation(String manufacturer, String deviceModel, SuccessCallback successHandler,
            ErrorCallback errorHandler);

    void getIcaoDocumentMetadata(String documentCode, String country, String primaryIdentifier,
            String secondaryIdentifier, SuccessCallback successHandler, ErrorCallback errorHandler);

    void getDocumentMetadata(String documentCode, String country, String version, SuccessCallback successHandler,
            ErrorCallback errorHandler);
}
