package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

/**
 * Equality and hashCode delegate to ApiMetadata's own methods. Serializing an ApiInfo fails unless
 * its ApiMetadata value is serializable.
 */
@EqualsAndHashCode
public class ApiInfo implements Serializable {

    private static final long serialVersionUID = 599216L;

    private ApiMetadata metadata;

    protected boolean canEqual(final Object other) {
        return other instanceof ApiInfo;
    }

    public ApiMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ApiMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "API(metadata=" + getMetadata() + ")";
    }

}
