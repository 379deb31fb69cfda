/*
 * A self-typed base class: each subclass names itself as T and passes its own Class to the
 * constructor. The stored timestamp is 0 until it is set.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Model data that carries the time it was recorded, in epoch milliseconds.
 */
public abstract class Timestamped<T extends Timestamped<T>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    private final transient Class<T> typeParameterClass;

    protected Timestamped(Class<T> typeParameterClass) {
        this.typeParameterClass = typeParameterClass;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Compares only the timestamp and the exact class, so subclass fields are ignored unless a
     * subclass overrides this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return timestamp == ((Timestamped<?>) obj).timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp);
    }
}
