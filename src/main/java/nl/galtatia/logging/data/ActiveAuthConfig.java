/*
 * Holds captured active-authentication parameters: digest algorithm, encoded public key bytes and
 * signature algorithm. The private constructor is reached only through create, and no setters
 * exist, so values are fixed once built. Lombok equality compares the key array by content, and
 * toString prints its bytes as a list.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.EqualsAndHashCode;

/**
 * Internal model class for captured ActiveAuth parameters.
 *
 * publicKey - encoded bytes of the public key.
 */
@EqualsAndHashCode
public class ActiveAuthConfig implements Serializable {

    private static final long serialVersionUID = 253865L;

    private String digestAlgorithm;
    private byte[] publicKey;
    private String signatureAlgorithm;

    private ActiveAuthConfig(
            String digestAlgorithm,
            byte[] publicKey,
            String signatureAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
        // The key array is kept by reference, not copied.
        this.publicKey = publicKey;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public static ActiveAuthConfig create(
            String digestAlgorithm,
            byte[] publicKey,
            String signatureAlgorithm) {
        return new ActiveAuthConfig(digestAlgorithm,
                publicKey,
                signatureAlgorithm);
    }


    protected boolean canEqual(final Object other) {
        return other instanceof ActiveAuthConfig;
    }

    @Override
    public String toString() {
        return "AAConfig(digestAlgorithm=" + digestAlgorithm
                + ", publicKey=" + Arrays.toString(publicKey)
                + ", signatureAlgorithm=" + signatureAlgorithm + ")";
    }
}
