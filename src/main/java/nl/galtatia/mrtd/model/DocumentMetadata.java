/*
 * Holds what is known about a document model: the access control limitation, extended-length APDU
 * fallback support, where the chip is read, and chip support. It also records a creation timestamp
 * and whether the facts came from the client or the server. It is a mutable bean compared by value
 * over all six fields.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * What is known of the document model: chip support, where its chip is, and its access control limits.
 */
public class DocumentMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where the metadata came from. */
    public enum Source { CLIENT, SERVER }

    private AccessControlLimitation accessControlLimitation;
    /**
     * As a Boolean wrapper it allows null, a third state besides true and false.
     */
    private Boolean extendedLengthAPDUFallbackSupport;
    private NFCReadLocation nfcReadLocation;
    private NFCChipSupport nfcChipSupport;
    /**
     * As a Long it allows null, and equals compares the boxed values, not their identity.
     */
    private Long creationTimestamp;
    private Source source;

    public AccessControlLimitation getAccessControlLimitation() {
        return accessControlLimitation;
    }

    public void setAccessControlLimitation(AccessControlLimitation accessControlLimitation) {
        this.accessControlLimitation = accessControlLimitation;
    }

    public Boolean getExtendedLengthAPDUFallbackSupport() {
        return extendedLengthAPDUFallbackSupport;
    }

    public void setExtendedLengthAPDUFallbackSupport(Boolean extendedLengthAPDUFallbackSupport) {
        this.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport;
    }

    public NFCReadLocation getNfcReadLocation() {
        return nfcReadLocation;
    }

    public void setNfcReadLocation(NFCReadLocation nfcReadLocation) {
        this.nfcReadLocation = nfcReadLocation;
    }

    public NFCChipSupport getNfcChipSupport() {
        return nfcChipSupport;
    }

    public void setNfcChipSupport(NFCChipSupport nfcChipSupport) {
        this.nfcChipSupport = nfcChipSupport;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check keeps equals symmetric, because subclass instances never equal a
        // DocumentMetadata.
        if (o == null || getClass() != o.getClass()) return false;
        DocumentMetadata other = (DocumentMetadata) o;
        // Source and creation timestamp take part too. So two metadata with identical facts are
        // not equal if one came from the client and the other from the server.
        return Objects.equals(accessControlLimitation, other.accessControlLimitation)
                && Objects.equals(extendedLengthAPDUFallbackSupport, other.extendedLengthAPDUFallbackSupport)
                && Objects.equals(nfcReadLocation, other.nfcReadLocation)
                && Objects.equals(nfcChipSupport, other.nfcChipSupport)
                && Objects.equals(creationTimestamp, other.creationTimestamp)
                && Objects.equals(source, other.source);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so a field added to one must be added
        // to the other.
        return Objects.hash(accessControlLimitation, extendedLengthAPDUFallbackSupport, nfcReadLocation, nfcChipSupport, creationTimestamp, source);
    }
}
