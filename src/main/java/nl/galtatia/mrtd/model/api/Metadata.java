/*
 * Pairs the APICall records for the getDocumentInfo and getDeviceInfo calls of a session, each
 * null until set. Because the field names begin with get, the accessors read getGetDocumentInfo
 * and getGetDeviceInfo. Equality and hashing compare both records through APICall's own equals.
 */
package nl.galtatia.mrtd.model.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * The metadata API calls of a session.
 */
public class Metadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private APICall getDocumentInfo;
    private APICall getDeviceInfo;

    public APICall getGetDocumentInfo() {
        return getDocumentInfo;
    }

    public void setGetDocumentInfo(APICall getDocumentInfo) {
        this.getDocumentInfo = getDocumentInfo;
    }

    public APICall getGetDeviceInfo() {
        return getDeviceInfo;
    }

    public void setGetDeviceInfo(APICall getDeviceInfo) {
        this.getDeviceInfo = getDeviceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Metadata other = (Metadata) o;
        return Objects.equals(getDocumentInfo, other.getDocumentInfo)
                && Objects.equals(getDeviceInfo, other.getDeviceInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDocumentInfo, getDeviceInfo);
    }
}
