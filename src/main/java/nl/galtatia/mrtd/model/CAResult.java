/*
 * Holds the outcome of chip authentication: the chip key identifier, the terminal key pair, the
 * protocol object identifier as a string, and the chip's response APDU. It is a mutable bean that
 * does not override equals or hashCode, so two instances compare by identity.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import net.sf.scuba.smartcards.ResponseAPDU;

/**
 * Chip authentication (EAC-CA): the key used, the terminal's key pair, and the chip's encrypted response.
 */
public class CAResult implements Serializable {

    /**
     * Serializing an instance writes every field, the private key among them. For that to succeed,
     * the runtime type of each non-null field must itself be serializable.
     */
    private static final long serialVersionUID = 1L;

    private BigInteger keyId;
    private PublicKey pcdPublicKey;
    private PrivateKey pcdPrivateKey;
    private String oid;
    private ResponseAPDU encryptedResponse;

    public CAResult() {
    }

    /**
     * Argument order is key identifier, public key, private key, object identifier, then the
     * response.
     */
    public CAResult(BigInteger keyId, PublicKey pcdPublicKey, PrivateKey pcdPrivateKey, String oid, ResponseAPDU encryptedResponse) {
        this.keyId = keyId;
        this.pcdPublicKey = pcdPublicKey;
        this.pcdPrivateKey = pcdPrivateKey;
        this.oid = oid;
        this.encryptedResponse = encryptedResponse;
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public void setKeyId(BigInteger keyId) {
        this.keyId = keyId;
    }

    public PublicKey getPCDPublicKey() {
        return pcdPublicKey;
    }

    public void setPCDPublicKey(PublicKey pcdPublicKey) {
        this.pcdPublicKey = pcdPublicKey;
    }

    public PrivateKey getPCDPrivateKey() {
        return pcdPrivateKey;
    }

    public void setPCDPrivateKey(PrivateKey pcdPrivateKey) {
        this.pcdPrivateKey = pcdPrivateKey;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public ResponseAPDU getEncryptedResponse() {
        return encryptedResponse;
    }

    public void setEncryptedResponse(ResponseAPDU encryptedResponse) {
        this.encryptedResponse = encryptedResponse;
    }

}
