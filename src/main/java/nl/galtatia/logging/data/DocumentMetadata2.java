/*
 * Serializable holder of document metadata: NFC support and read location, access limits, an APDU
 * fallback flag, source and creation timestamp, with Lombok-generated accessors, equals and
 * hashCode.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class DocumentMetadata2 implements Serializable {
    /**
     * Fixed serialization identity; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 132452;

    private String nfcChipSupport;
    private String nfcReadLocation;
    private String accessControlLimitation;
    private Boolean extendedLengthAPDUFallbackSupport;
    private String source;
    private Long creationTimestamp;

    @Override
    public String toString() {
        return "DocumentMetadata(nfcChipSupport=" + nfcChipSupport + ", nfcReadLocation=" + nfcReadLocation
                + ", accessControlLimitation=" + accessControlLimitation + ", extendedLengthAPDUFallbackSupport="
                + extendedLengthAPDUFallbackSupport + ", source=" + source + ", creationTimestamp=" + creationTimestamp
                + ")";
    }
}
