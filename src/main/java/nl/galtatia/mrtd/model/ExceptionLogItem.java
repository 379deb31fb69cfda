/*
 * A mutable record of one logged exception, with each of its five values held as given and null
 * until set. Items are equal only when all five match, timestamp included, so the same exception
 * logged at two moments counts as two items.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * An exception logged during a session.
 */
public class ExceptionLogItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String level;
    private String category;
    private String message;
    private String stackTrace;
    /**
     * A boxed Long, so an item whose time was never set holds null rather than zero.
     */
    private Long timestamp;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ExceptionLogItem other = (ExceptionLogItem) o;
        return Objects.equals(level, other.level)
                && Objects.equals(category, other.category)
                && Objects.equals(message, other.message)
                && Objects.equals(stackTrace, other.stackTrace)
                && Objects.equals(timestamp, other.timestamp);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal items always get equal
        // hashes.
        return Objects.hash(level, category, message, stackTrace, timestamp);
    }
}
