/*
 * Holds the active authentication key and algorithm names in a mutable bean. It can be filled
 * through setters after the no-argument constructor, or all at once through the full constructor.
 * It has no equals or hashCode of its own, so two configs compare by identity.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * The key and algorithms that active authentication used.
 */
public class AAConfig implements Serializable {

    /**
     * Kept fixed so that serialized configs keep deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * java.security.Key extends Serializable, so the key is serialized along with the two names.
     */
    private PublicKey publicKey;
    /**
     * The algorithm names are free text and are not checked here.
     */
    private String digestAlgorithm;
    private String signatureAlgorithm;

    /**
     * Leaves all three fields null.
     */
    public AAConfig() {
    }

    public AAConfig(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm) {
        this.publicKey = publicKey;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

}
