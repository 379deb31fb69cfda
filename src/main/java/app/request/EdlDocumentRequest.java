/*
 * Equality is null-aware over document code, issuing country and version. Two requests that agree
 * on all three are the same request and hit the same cached answer.
 */
package app.request;

import java.util.Objects;

/**
 * Asks the connector server for the metadata of a driving licence model. Also the key of its cached answer.
 */
public class EdlDocumentRequest {

    private final String documentCode;
    private final String issuingCountry;
    private final String version;

    public EdlDocumentRequest(String documentCode, String issuingCountry, String version) {
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.version = version;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EdlDocumentRequest other = (EdlDocumentRequest) o;
        return Objects.equals(documentCode, other.documentCode)
                && Objects.equals(issuingCountry, other.issuingCountry)
                && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal requests always hash alike.
        // Null fields are allowed.
        return Objects.hash(documentCode, issuingCountry, version);
    }
}
