/*
 * Carries the output of a key agreement with a card as one immutable record: the shared secret as
 * a BigInteger, the public and private key used, a key identifier and the card's response APDU.
 * The constructor sets each value once, and the getters return them unchanged.
 */
package app.passport;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;

import net.sf.scuba.smartcards.ResponseAPDU;

public class KeyAgreementResult {

    private final BigInteger secret;
    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    private final String keyId;
    private final ResponseAPDU response;

    /**
     * No argument is checked, so any of them may be null.
     */
    public KeyAgreementResult(BigInteger secret, PublicKey publicKey, PrivateKey privateKey, String keyId, ResponseAPDU response) {

        this.secret = secret;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.keyId = keyId;
        this.response = response;
    }

    public ResponseAPDU getResponse() {
        return response;
    }

    public BigInteger getSecret() {
        return secret;
    }

    public String getKeyId() {
        return keyId;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

}
