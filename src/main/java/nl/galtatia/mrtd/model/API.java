/*
 * Holds the connector's metadata calls for a session. Equality and the hash depend on metadata
 * alone.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;
import nl.galtatia.mrtd.model.api.Metadata;

/**
 * The connector API calls of a session.
 */
public class API implements Serializable {

    private static final long serialVersionUID = 1L;

    private Metadata metadata;

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the exact class check, an instance of a subclass never equals an API.
        if (o == null || getClass() != o.getClass()) return false;
        API other = (API) o;
        // Null-safe: two APIs whose metadata are both null are equal.
        return Objects.equals(metadata, other.metadata);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps the two consistent.
        return Objects.hash(metadata);
    }
}
