/*
 * A serializable value holder that pairs a status word, kept as text, with how many times it
 * occurred. Both fields start null from the no-arg constructor and can be changed through the
 * setters.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * How often the chip answered one status word.
 */
public class NFCCommunicationStatusCodeCount implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer count;
    private String statusCode;

    public NFCCommunicationStatusCodeCount() {
    }

    public NFCCommunicationStatusCodeCount(Integer count, String statusCode) {
        this.count = count;
        this.statusCode = statusCode;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Equal only to an object of exactly this class with the same count and the same status code.
     * A null field equals a null field.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NFCCommunicationStatusCodeCount other = (NFCCommunicationStatusCodeCount) o;
        return Objects.equals(count, other.count)
                && Objects.equals(statusCode, other.statusCode);
    }

    /**
     * The hash is built from the mutable fields, so changing one after the object is put into a
     * hashed set or used as a map key leaves it unfindable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(count, statusCode);
    }
}
