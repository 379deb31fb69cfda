/*
 * Prepares chip authentication key agreement from security infos read out of a passport's data
 * groups. The static perform path picks a cipher info and a matching card public key and maps
 * their OID to DH or ECDH. It then either generates a private key on the card key's domain
 * parameters or decodes one from PKCS#8. The shared secret from these keys restarts secure
 * messaging, which wraps a fixed command as the challenge. An instance later sends the public key
 * and that challenge to the card through transmitBlinded.
 */
package passport.auth;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.jmrtd.PassportService;
import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;
import org.jmrtd.APDULevelEACCACapable;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.ResponseAPDU;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.SecureMessagingWrapper;

public class KeyAgreementReader {
    /**
     * Default preferences offered to callers: DESede ciphers ahead of AES, and ECDH ahead of DH.
     */
    public static final ReaderConfig.CipherPreference CIPHER_PREFERENCE;
    public static final ReaderConfig.KeyAgreementPreference AGREEMENT_PREFERENCE;
    /**
     * Bouncy Castle provider used for every key factory and key pair generator in this class.
     */
    private static final Provider PROVIDER;
    private static final Logger log;
    private final PassportService transceiver;
    private final APDULevelEACCACapable cardConnection;
    private final SecureMessagingWrapper secureMessaging;

    public KeyAgreementReader(PassportService commandProcessor, APDULevelEACCACapable cardService, SecureMessagingWrapper secureMessaging) {
        this.transceiver = commandProcessor;
        this.cardConnection = cardService;
        this.secureMessaging = secureMessaging;
    }

    /**
     * Uses the OID from the cipher info when it has one. Otherwise it maps the public key info's
     * OID across the two pairs in SecurityInfo, and returns null for any other OID.
     */
    private static String agreementAlgorithm(ChipAuthenticationInfo securityInfo, ChipAuthenticationPublicKeyInfo publicKeyInfo) {
        String algorithm = securityInfo == null ? null : securityInfo.getObjectIdentifier();
        if (algorithm != null) {
            return algorithm;
        } else {
            String oid = publicKeyInfo.getObjectIdentifier();
            // Example: with no cipher info and a public key OID of ID_PK_ECDH, the result is
            // ID_CA_ECDH_3DES_CBC_CBC. An OID matching neither pair returns null.
            if (SecurityInfo.ID_PK_DH.equals(oid)) {
                return SecurityInfo.ID_CA_DH_3DES_CBC_CBC;
            } else {
                return SecurityInfo.ID_PK_ECDH.equals(oid) ? SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC : null;
            }
        }
    }

    private static KeyPair generateEphemeralKeyPair(String keyAlgorithmName, PublicKey paramsSource) {
        // Domain parameters come from the card's public key, so the ephemeral key lies in the same
        // group or on the same curve as the card key, which the shared secret computation
        // requires.
        AlgorithmParameterSpec params = algorithmParams(keyAlgorithmName, paramsSource);

        KeyPairGenerator keyGen;
        try {
            keyGen = KeyPairGenerator.getInstance(keyAlgorithmName, PROVIDER);
        } catch (NoSuchAlgorithmException e) {
            // Provider failures surface as unchecked IllegalStateException, so callers of perform
            // see no checked exception from key generation.
            throw new IllegalStateException("Cannot create create EC or DH keypair generator", e);
        }

        try {
            keyGen.initialize(params);
        } catch (InvalidAlgorithmParameterException e) {
            throw new IllegalStateException("Cannot initialize keypair generator with controlled parameters", e);
        }

        return keyGen.generateKeyPair();
    }

    private static ChipAuthenticationPublicKeyInfo selectCardInfo(ChipAuthenticationInfo securityInfo, Collection dgInfos, ReaderConfig.KeyAgreementPreference agreement) {
        // With a cipher info, the card key is found by that info's key id; without one,
        // DataGroupParser picks a key by the agreement preference.
        return securityInfo != null ? DataGroupParser.findChipAuthPublicKeyInfo(securityInfo.getKeyId(), dgInfos) : DataGroupParser.findPreferredChipAuthPublicKeyInfo(dgInfos, agreement);
    }

    private static AgreementResult buildResult(String keyAlgorithmName, BigInteger keyId, String oid, PublicKey publicKey, KeyPair keyPair) {
        PrivateKey privateKey = keyPair.getPrivate();
        PublicKey ephemeralPublicKey = keyPair.getPublic();

        SecureMessagingWrapper secureMessaging;
        try {
            // The shared secret is computed from the card's public key and this side's private
            // key, then used to build a new secure messaging wrapper for the OID. A
            // GeneralSecurityException is logged and becomes a null result, the same value perform
            // returns when no card key is found.
            secureMessaging = EACCAProtocol.restartSecureMessaging(oid, EACCAProtocol.computeSharedSecret(keyAlgorithmName, publicKey, privateKey), 256, true);
        } catch (GeneralSecurityException e) {
            log.log(Level.WARNING, "Exception", e);
            return null;
        }

        // Fixed command with class 0, instruction 176, P1 142, P2 0 and expected length 200. It is
        // wrapped by the new secure messaging, so the challenge is built under the freshly derived
        // keys.
        CommandAPDU caApdu = new CommandAPDU(0, 176, 142, 0, 200);
        CommandAPDU challenge = secureMessaging.wrap(caApdu);
        BlindedCaParameters blindedCaParameters = new BlindedCaParameters(keyId, oid, ephemeralPublicKey, challenge);
        return new AgreementResult(blindedCaParameters, privateKey);
    }

    private static AlgorithmParameterSpec algorithmParams(String keyAlgorithmName, PublicKey publicKey) {
        // The casts assume the card key type matches the name: DH needs a DHPublicKey and ECDH an
        // ECPublicKey, otherwise a ClassCastException is thrown. Any other name gives null
        // parameters.
        if ("DH".equals(keyAlgorithmName)) {
            return ((DHPublicKey)publicKey).getParams();
        } else {
            return "ECDH".equals(keyAlgorithmName) ? ((ECPublicKey)publicKey).getParams() : null;
        }
    }

    public static AgreementResult perform(Collection dgInfos, ReaderConfig.CipherPreference cipher, ReaderConfig.KeyAgreementPreference agreement) {
        return performWithKey(dgInfos, cipher, agreement, null);
    }

    /**
     * Returns null when no card public key info or key is found, or when secure messaging setup
     * fails. Throws IllegalArgumentException for an OID that maps to no algorithm or to one other
     * than DH or ECDH, and for an encodedPrivateKey that does not decode.
     */
    public static AgreementResult performWithKey(Collection dgInfos, ReaderConfig.CipherPreference cipher, ReaderConfig.KeyAgreementPreference agreement, byte[] encodedPrivateKey) {
        ChipAuthenticationInfo securityInfo = DataGroupParser.findPreferredCipherInfo(dgInfos, cipher, agreement);

        ChipAuthenticationPublicKeyInfo cardInfo = selectCardInfo(securityInfo, dgInfos, agreement);
        if (cardInfo == null) {
            return null;
        } else {
            PublicKey cardKey = cardInfo.getSubjectPublicKey();
            if (cardKey == null) {
                return null;
            } else {
                String oid = agreementAlgorithm(securityInfo, cardInfo);
                String keyAlgorithmName = ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid);
                if (keyAlgorithmName == null) {
                    throw new IllegalArgumentException("Unknown agreement algorithm");
                } else if (!"ECDH".equals(keyAlgorithmName) && !"DH".equals(keyAlgorithmName)) {
                    throw new IllegalArgumentException("Unsupported agreement algorithm, expected ECDH or DH, found " + keyAlgorithmName);
                } else if (encodedPrivateKey == null) {
                    // Without a supplied key, each call generates a fresh ephemeral key pair.
                    KeyPair kp = generateEphemeralKeyPair(keyAlgorithmName, cardKey);
                    return buildResult(keyAlgorithmName, cardInfo.getKeyId(), oid, cardKey, kp);
                } else {
                    try {
                        // A supplied key must be PKCS#8 encoded. Its public half is recomputed,
                        // since generatePrivate yields only the private key.
                        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithmName, PROVIDER);
                        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedPrivateKey);
                        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
                        PublicKey publicKey = derivePublicKey(keyAlgorithmName, privateKey);

                        KeyPair kp = new KeyPair(publicKey, privateKey);
                        return buildResult(keyAlgorithmName, cardInfo.getKeyId(), oid, cardKey, kp);
                    } catch (GeneralSecurityException e) {
                        // Any decoding or derivation failure, including one from derivePublicKey,
                        // becomes this IllegalArgumentException.
                        throw new IllegalArgumentException("Could not decode private key");
                    }
                }
            }
        }
    }

    /**
     * Recomputes a public key from a private key and that key's own domain parameters. For DH it
     * computes y = g^x mod p; for example p = 23, g = 5 and x = 6 give 15625 mod 23 = 8. For ECDH
     * it computes the point d·G on the key's curve through Util.multiply. Any other name throws
     * IllegalArgumentException, and a private key of the wrong type for the name throws
     * ClassCastException.
     */
    public static PublicKey derivePublicKey(String keyAlgorithmName, PrivateKey privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithmName, PROVIDER);
        if ("DH".equals(keyAlgorithmName)) {
            DHPrivateKey dhPrivateKey = (DHPrivateKey) privateKey;
            DHParameterSpec params = dhPrivateKey.getParams();
            BigInteger x = dhPrivateKey.getX();
            BigInteger y = params.getG().modPow(x, params.getP());

            DHPublicKeySpec keySpec = new DHPublicKeySpec(y, params.getP(), params.getG());
            return keyFactory.generatePublic(keySpec);
        } else if ("ECDH".equals(keyAlgorithmName)) {
            ECPrivateKey ecPrivateKey = (ECPrivateKey) privateKey;
            ECParameterSpec params = ecPrivateKey.getParams();
            BigInteger d = ecPrivateKey.getS();
            ECPoint g = ecPrivateKey.getParams().getGenerator();
            ECPoint y = Util.multiply(d, g, params);

            ECPublicKeySpec keySpec = new ECPublicKeySpec(y, params);
            return keyFactory.generatePublic(keySpec);
        } else {
            throw new IllegalArgumentException("Unsupported agreement algorithm");
        }
     }

    public ResponseAPDU transmit(BigInteger keyId, String oid, PublicKey publicKey, CommandAPDU challenge) throws CardServiceException {
        // Order matters: the OID, key id and public key go to the card first over cardConnection
        // with this instance's secure messaging. Only then is the challenge sent through the
        // PassportService, and its response is returned.
        EACCAProtocol.sendPublicKey(this.cardConnection, this.secureMessaging, oid, keyId, publicKey);
        return this.transceiver.transmit(challenge);
    }

    public ResponseAPDU transmitBlinded(BlindedCaParameters blindedCaParameters) throws CardServiceException {
        // The ephemeral key read here is null if the byte-array BlindedCaParameters constructor
        // could not parse it.
        BigInteger keyId = blindedCaParameters.getKeyId();
        String oid = blindedCaParameters.getOid();
        PublicKey ephemeralPublicKey = blindedCaParameters.getEphemeralPublicKey();
        CommandAPDU blindedChallenge = blindedCaParameters.getChallenge();

        return this.transmit(keyId, oid, ephemeralPublicKey, blindedChallenge);
    }

    static {
        CIPHER_PREFERENCE = ReaderConfig.CipherPreference.PREFER_DESEDE_OVER_AES;
        AGREEMENT_PREFERENCE = ReaderConfig.KeyAgreementPreference.PREFER_ECDH_OVER_DH;
        // Set once at class load, so PROVIDER is ready before any static method can generate or
        // decode keys.
        PROVIDER = Util.getBouncyCastleProvider();
        log = Logger.getLogger("nl.galtatia.reader");
    }

    /**
     * Pairs the blinded parameters with the private key used for agreement, whether it was
     * generated or supplied.
     */
    public static class AgreementResult {
        private final BlindedCaParameters parameters;
        private final PrivateKey privateKey;

        public AgreementResult(BlindedCaParameters parameters, PrivateKey privateKey) {
            this.parameters = parameters;
            this.privateKey = privateKey;
        }

        public BlindedCaParameters getParameters() {
            return parameters;
        }

        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }
}
