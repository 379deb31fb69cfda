package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import metadata.Metadata;

/**
 * Equality and hashCode delegate to Metadata's own methods. Serializing an ApiInfo fails unless
 * its Metadata value is serializable.
 */
@EqualsAndHashCode
public class ApiInfo implements Serializable {

    private static final long serialVersionUID = 599216L;

    private Metadata metadata;

    protected boolean canEqual(final Object other) {
        return other instanceof ApiInfo;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "API(metadata=" + getMetadata() + ")";
    }

}
