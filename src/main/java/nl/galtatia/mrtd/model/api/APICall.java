/*
 * Records one API call's duration and whether it timed out, both boxed and null until set.
 * Equality and hashing use both fields, so a call with no timeout flag recorded differs from one
 * whose flag is set to false.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * How long one API call took, and whether it timed out.
 */
public class APICall implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No unit for duration is fixed here; readers must know how it was measured.
     */
    private Long duration;
    private Boolean timeout;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Boolean getTimeout() {
        return timeout;
    }

    public void setTimeout(Boolean timeout) {
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        APICall other = (APICall) o;
        return Objects.equals(duration, other.duration)
                && Objects.equals(timeout, other.timeout);
    }

    @Override
    public int hashCode() {
        return Objects.hash(duration, timeout);
    }
}
