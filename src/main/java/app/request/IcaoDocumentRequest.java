/*
 * Equality and hashing cover all four fields: document code, issuing country, and the primary and
 * secondary identifiers. A cached answer is found only when every field matches, with null
 * matching null.
 */
package app.request;

import java.util.Objects;

/**
 * Asks the connector server for the metadata of an ICAO document model. Also the key of its cached answer.
 */
public class IcaoDocumentRequest {

    private final String documentCode;
    private final String issuingCountry;
    private final String primaryIdentifier;
    private final String secondaryIdentifier;

    public IcaoDocumentRequest(String documentCode, String issuingCountry, String primaryIdentifier, String secondaryIdentifier) {
        this.documentCode = documentCode;
        this.issuingCountry = issuingCountry;
        this.primaryIdentifier = primaryIdentifier;
        this.secondaryIdentifier = secondaryIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means that an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        IcaoDocumentRequest other = (IcaoDocumentRequest) o;
        return Objects.equals(documentCode, other.documentCode)
                && Objects.equals(issuingCountry, other.issuingCountry)
                && Objects.equals(primaryIdentifier, other.primaryIdentifier)
                && Objects.equals(secondaryIdentifier, other.secondaryIdentifier);
    }

    @Override
    public int hashCode() {
        // Requests that differ only in the secondary identifier are different keys.
        return Objects.hash(documentCode, issuingCountry, primaryIdentifier, secondaryIdentifier);
    }
}
