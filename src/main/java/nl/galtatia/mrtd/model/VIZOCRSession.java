/*
 * Holds the MRZ text read from one image together with its MRZType, filled by the two-argument
 * constructor or by setters. Both fields may be null, and equality and hashing use both, so the
 * same text under a different type is a different session.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * The MRZ read from a VIZ image.
 */
public class VIZOCRSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private MRZType mrzType;
    /**
     * Kept as the raw string, with no format or length check.
     */
    private String mrz;

    public VIZOCRSession() {
    }

    public VIZOCRSession(MRZType mrzType, String mrz) {
        this.mrzType = mrzType;
        this.mrz = mrz;
    }

    public MRZType getMrzType() {
        return mrzType;
    }

    public void setMrzType(MRZType mrzType) {
        this.mrzType = mrzType;
    }

    public String getMRZ() {
        return mrz;
    }

    public void setMRZ(String mrz) {
        this.mrz = mrz;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VIZOCRSession other = (VIZOCRSession) o;
        return Objects.equals(mrzType, other.mrzType)
                && Objects.equals(mrz, other.mrz);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mrzType, mrz);
    }
}
