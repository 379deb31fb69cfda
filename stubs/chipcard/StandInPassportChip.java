/*
 * Answers each APDU that transmit() is given as the chip's side of the link, keeping the protocol
 * state in its fields. Commands run in the clear until BAC (GET CHALLENGE, then EXTERNAL
 * AUTHENTICATE) or the PACE chain sets ksEnc. From then on, secure() checks each command's MAC and
 * counts it with ssc. A MAC error clears ksEnc, and plain commands resume.
 */
package chipcard;

import java.nio.ByteBuffer;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.ISO9796d2Signer;
import org.jmrtd.BACKey;
import org.jmrtd.Util;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACEProtocol;

/**
 * Stand-in for an ePassport chip (ICAO 9303), or a driving licence chip (ISO/IEC 18013-3) given
 * its files, on the other side of the phone's NFC link. As a passport it holds
 * EF.COM, EF.SOD, DG1, DG2, DG14 and DG15, built with jmrtd from an MRZ and a JPEG face, and
 * EF.CardAccess, which offers PACE (generic mapping, ECDH on brainpoolP256r1, 3DES), as DG14 does
 * too. It refuses plain reads of all but EF.CardAccess, runs BAC (its document number padded to
 * nine with '<') or PACE with the key from the MRZ and then answers
 * SELECT, READ BINARY, INTERNAL AUTHENTICATE and chip authentication (MSE:Set KAT, which restarts
 * secure messaging under the agreed keys) under 3DES secure messaging. EF.SOD is signed by a
 * document signer key made here; DG14 holds the public half of the chip authentication key; DG15
 * the public half of the active authentication key, which signs challenges (ISO/IEC 9796-2 scheme
 * 1, SHA-1). All keys are made for each chip.
 */
public class StandInPassportChip extends CardService {

    private static final byte[] MRTD_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final String PACE_OID = SecurityInfo.ID_PACE_ECDH_GM_3DES_CBC_CBC;
    private static final int PACE_PARAMETERS = PACEInfo.PARAM_ID_ECP_BRAINPOOL_P256_R1;

    private final byte[] aid;
    private final Map<Short, byte[]> files;
    private final SecureRandom random = new SecureRandom();
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private KeyPair aaKey;
    private KeyPair caKey;
    /** PACE: the key from the MRZ, the nonce, the mapped domain, the chip's and the terminal's keys, the keys agreed. */
    private SecretKey paceKey;
    private byte[] nonce;
    private ECParameterSpec mapped;
    private KeyPair paceChipKey;
    private PublicKey paceTerminalKey;
    private SecretKey[] paceSessionKeys;
    private boolean open;
    private byte[] rndIcc;
    private SecretKey ksEnc;
    private SecretKey ksMac;
    private long ssc;
    private byte[] selected;
    private int sequence;

    /**
     * A chip with the given application, access key seed (BAC or BAP) and files by file id.
     */
    public StandInPassportChip(byte[] aid, byte[] keySeed, Map<Short, byte[]> files) throws GeneralSecurityException {
        this.aid = aid;
        this.files = files;
        kEnc = Util.deriveKey(keySeed, Util.ENC_MODE);
        kMac = Util.deriveKey(keySeed, Util.MAC_MODE);
    }

    /**
     * A passport whose MRZ gives the BAC key, with EF.COM, EF.SOD, DG1, DG2 (the JPEG face) and
     * DG15.
     */
    public StandInPassportChip(MRZInfo mrz, byte[] jpeg, int width, int height) throws GeneralSecurityException, IOException {
        this(MRTD_AID, BACProtocol.computeKeySeedForBAC(new BACKey(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry())),
                new HashMap<>());
        byte[] dg1 = new DG1File(mrz).getEncoded();
        FaceImageInfo face = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
                FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, new FaceImageInfo.FeaturePoint[0], width, height,
                new ByteArrayInputStream(jpeg), jpeg.length, FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(face)))).getEncoded();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        aaKey = generator.generateKeyPair();
        byte[] dg15 = new DG15File(aaKey.getPublic()).getEncoded();
        KeyPairGenerator ecGenerator = KeyPairGenerator.getInstance("EC", Util.getBouncyCastleProvider());
        ecGenerator.initialize(new ECGenParameterSpec("brainpoolP256r1"));
        caKey = ecGenerator.generateKeyPair();
        byte[] dg14 = new DG14File(Arrays.asList(new PACEInfo(PACE_OID, 2, PACE_PARAMETERS),
                new ChipAuthenticationInfo(SecurityInfo.ID_CA_ECDH_3DES_CBC_CBC, ChipAuthenticationInfo.VERSION_1, BigInteger.ONE),
                new ChipAuthenticationPublicKeyInfo(SecurityInfo.ID_PK_ECDH, caKey.getPublic(), BigInteger.ONE))).getEncoded();
        Map<Integer, byte[]> dataGroups = new HashMap<>();
        dataGroups.put(1, dg1);
        dataGroups.put(2, dg2);
        dataGroups.put(14, dg14);
        dataGroups.put(15, dg15);
        files.put((short) 0x011C, new CardAccessFile(Collections.singletonList(
                new PACEInfo(PACE_OID, 2, PACE_PARAMETERS))).getEncoded());
        files.put((short) 0x011E, new COMFile("1.7", "4.0.0", new int[]{0x61, 0x75, 0x6E, 0x6F}).getEncoded());
        files.put((short) 0x011D, securityObject(dataGroups));
        files.put((short) 0x0101, dg1);
        files.put((short) 0x0102, dg2);
        files.put((short) 0x010E, dg14);
        files.put((short) 0x010F, dg15);
        paceKey = PACEProtocol.deriveStaticPACEKey(new BACKey(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry()), PACE_OID);
    }

    /**
     * EF.SOD over the given data groups, signed by a document signer key made here.
     */
    public static byte[] securityObject(Map<Integer, byte[]> dataGroups) throws GeneralSecurityException, IOException {
        Map<Integer, byte[]> hashes = new HashMap<>();
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
            hashes.put(dataGroup.getKey(), sha256.digest(dataGroup.getValue()));
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair signer = generator.generateKeyPair();
        return new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(), selfSigned(signer)).getEncoded();
    }

    private static X509Certificate selfSigned(KeyPair keyPair) throws GeneralSecurityException, IOException {
        // This document signer certificate signs itself and is chained to no country signing CA. A
        // real passport's signer certificate is issued by its country's signing CA, so a reader
        // that checks the signer against country signing certificates finds no issuer for this
        // one.
        X500Name name = new X500Name("CN=Stand-in document signer, C=NL");
        AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
        tbs.setIssuer(name);
        tbs.setSubject(name);
        tbs.setStartDate(new Time(new Date(System.currentTimeMillis() - 86400000L)));
        tbs.setEndDate(new Time(new Date(System.currentTimeMillis() + 86400000L * 365)));
        tbs.setSignature(algorithm);
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
        TBSCertificate certificate = tbs.generateTBSCertificate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(certificate.getEncoded());
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(certificate);
        vector.add(algorithm);
        vector.add(new DERBitString(signature.sign()));
        byte[] der = new DERSequence(vector).getEncoded();
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public byte[] getATR() {
        return new byte[]{0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) {
        ResponseAPDU response;
        try {
            response = ksEnc == null ? plain(command) : secure(command);
        } catch (GeneralSecurityException e) {
            response = new ResponseAPDU(new byte[]{0x6F, 0x00});
        }
        notifyExchangedAPDU(new APDUEvent(this, "STAND-IN", ++sequence, command, response));
        return response;
    }

    private ResponseAPDU plain(CommandAPDU c) throws GeneralSecurityException {
        if (c.getINS() == 0xA4 && c.getP1() == 0x04) {
            return sw(Arrays.equals(c.getData(), aid) ? 0x9000 : 0x6A82);
        }
        if (c.getINS() == 0xA4) {
            // The master file and EF.CardAccess (where the chip has one) are free; every other file needs BAC or PACE first.
            boolean cardAccess = Arrays.equals(c.getData(), new byte[]{0x01, 0x1C});
            selected = cardAccess ? files.get((short) 0x011C) : null;
            return sw(selected != null || Arrays.equals(c.getData(), new byte[]{0x3F, 0x00}) ? 0x9000 : cardAccess ? 0x6A82 : 0x6982);
        }
        if (c.getINS() == 0xB0 && selected != null && (c.getP1() & 0x80) == 0) {
            return new ResponseAPDU(concat(readBinary(c.getP1(), c.getP2(), c.getNe()), new byte[]{(byte) 0x90, 0x00}));
        }
        if (c.getINS() == 0x22 && c.getP1() == 0xC1 && c.getP2() == 0xA4 && paceKey != null) {
            // MSE:Set AT for PACE with the MRZ's key: a new run of the protocol.
            nonce = null;
            return sw(0x9000);
        }
        if (c.getINS() == 0x86 && paceKey != null) {
            return paceStep(c.getData());
        }
        if (c.getINS() == 0x84) {
            rndIcc = new byte[8];
            random.nextBytes(rndIcc);
            return new ResponseAPDU(concat(rndIcc, new byte[]{(byte) 0x90, 0x00}));
        }
        if (c.getINS() == 0x82 && rndIcc != null) {
            return externalAuthenticate(c.getData());
        }
        return sw(0x6982);
    }

    /**
     * One step of PACE's GENERAL AUTHENTICATE chain by the data object the terminal sends: the
     * nonce under the MRZ's key, the generic mapping, the key agreement, then the authentication
     * tokens, after which secure messaging runs under the agreed keys.
     */
    private ResponseAPDU paceStep(byte[] data) throws GeneralSecurityException {
        int tag;
        byte[] value;
        try {
            TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(TLVUtil.unwrapDO(0x7C, data)));
            tag = in.available() == 0 ? 0 : in.readTag();
            if (tag != 0) {
                in.readLength();
            }
            value = tag == 0 ? null : in.readValue();
        } catch (IOException | RuntimeException e) {
            return sw(0x6A80);
        }
        ECParameterSpec domain = (ECParameterSpec) PACEInfo.toParameterSpec(PACE_PARAMETERS);
        byte[] answer;
        if (tag == 0) {
            nonce = new byte[16];
            random.nextBytes(nonce);
            answer = TLVUtil.wrapDO(0x80, crypt(Cipher.ENCRYPT_MODE, paceKey, nonce));
        } else if (tag == 0x81 && nonce != null) {
            KeyPair mapping = ecKeyPair(domain);
            PublicKey terminal = PACEProtocol.decodePublicKeyFromSmartCard(value, domain);
            mapped = PACEProtocol.mapNonceGMWithECDH(nonce, Util.multiply(((ECPrivateKey) mapping.getPrivate()).getS(),
                    ((ECPublicKey) terminal).getW(), domain), domain);
            answer = TLVUtil.wrapDO(0x82, PACEProtocol.encodePublicKeyForSmartCard(mapping.getPublic()));
        } else if (tag == 0x83 && mapped != null) {
            paceChipKey = ecKeyPair(mapped);
            paceTerminalKey = PACEProtocol.decodePublicKeyFromSmartCard(value, mapped);
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", Util.getBouncyCastleProvider());
            agreement.init(paceChipKey.getPrivate());
            agreement.doPhase(paceTerminalKey, true);
            byte[] secret = agreement.generateSecret();
            paceSessionKeys = new SecretKey[]{Util.deriveKey(secret, Util.ENC_MODE), Util.deriveKey(secret, Util.MAC_MODE)};
            answer = TLVUtil.wrapDO(0x84, PACEProtocol.encodePublicKeyForSmartCard(paceChipKey.getPublic()));
        } else if (tag == 0x85 && paceSessionKeys != null
                && Arrays.equals(value, PACEProtocol.generateAuthenticationToken(PACE_OID, paceSessionKeys[1], paceChipKey.getPublic()))) {
            answer = TLVUtil.wrapDO(0x86, PACEProtocol.generateAuthenticationToken(PACE_OID, paceSessionKeys[1], paceTerminalKey));
            ksEnc = paceSessionKeys[0];
            ksMac = paceSessionKeys[1];
            ssc = 0;
        } else {
            // A wrong key shows here, as a token that doesn't match: the run starts over.
            nonce = null;
            mapped = null;
            paceSessionKeys = null;
            return sw(0x6300);
        }
        return new ResponseAPDU(concat(TLVUtil.wrapDO(0x7C, answer), new byte[]{(byte) 0x90, 0x00}));
    }

    private KeyPair ecKeyPair(ECParameterSpec domain) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", Util.getBouncyCastleProvider());
        generator.initialize(domain, random);
        return generator.generateKeyPair();
    }

    private ResponseAPDU externalAuthenticate(byte[] data) throws GeneralSecurityException {
        byte[] eIfd = Arrays.copyOf(data, 32);
        if (!Arrays.equals(mac(kMac, Util.pad(eIfd, 8)), Arrays.copyOfRange(data, 32, 40))) {
            return sw(0x6300);
        }
        byte[] s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd);
        byte[] rndIfd = Arrays.copyOf(s, 8);
        if (!Arrays.equals(Arrays.copyOfRange(s, 8, 16), rndIcc)) {
            return sw(0x6300);
        }
        byte[] kIcc = new byte[16];
        random.nextBytes(kIcc);
        byte[] eIcc = crypt(Cipher.ENCRYPT_MODE, kEnc, concat(concat(rndIcc, rndIfd), kIcc));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (s[16 + i] ^ kIcc[i]);
        }
        ksEnc = Util.deriveKey(seed, Util.ENC_MODE);
        ksMac = Util.deriveKey(seed, Util.MAC_MODE);
        ssc = ByteBuffer.wrap(concat(Arrays.copyOfRange(rndIcc, 4, 8), Arrays.copyOfRange(rndIfd, 4, 8))).getLong();
        return new ResponseAPDU(concat(concat(eIcc, mac(kMac, Util.pad(eIcc, 8))), new byte[]{(byte) 0x90, 0x00}));
    }

    /** Checks the command's MAC, decrypts its data, runs it and wraps the answer. */
    private ResponseAPDU secure(CommandAPDU c) throws GeneralSecurityException {
        byte[] body = c.getData();
        byte[] do87 = new byte[0];
        byte[] cipherText = new byte[0];
        byte[] do97 = new byte[0];
        byte[] mac = null;
        for (int i = 0; i < body.length; ) {
            int tag = body[i] & 0xFF;
            int length = body[i + 1] & 0xFF;
            int start = i + 2;
            if (length == 0x81) {
                length = body[i + 2] & 0xFF;
                start = i + 3;
            }
            byte[] object = Arrays.copyOfRange(body, i, start + length);
            if (tag == 0x87) {
                do87 = object;
                cipherText = Arrays.copyOfRange(body, start + 1, start + length);
            } else if (tag == 0x97) {
                do97 = object;
            } else if (tag == 0x8E) {
                mac = Arrays.copyOfRange(body, start, start + length);
            }
            i = start + length;
        }
        ssc++;
        byte[] header = Util.pad(new byte[]{(byte) c.getCLA(), (byte) c.getINS(), (byte) c.getP1(), (byte) c.getP2()}, 8);
        if (!Arrays.equals(mac(ksMac, Util.pad(concat(counter(), concat(header, concat(do87, do97))), 8)), mac)) {
            ksEnc = null;
            return sw(0x6988);
        }
        byte[] data = do87.length == 0 ? new byte[0]
                : Util.unpad(crypt(Cipher.DECRYPT_MODE, ksEnc, cipherText));
        int le = do97.length == 0 ? 0 : (do97[2] & 0xFF) == 0 ? 256 : do97[2] & 0xFF;
        byte[] answer = new byte[0];
        int status = 0x9000;
        SecretKey[] restart = null;
        if (c.getINS() == 0xA4 && c.getP1() == 0x04) {
            status = Arrays.equals(data, aid) ? 0x9000 : 0x6A82;
        } else if (c.getINS() == 0xA4) {
            selected = files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
            status = selected == null ? 0x6A82 : 0x9000;
        } else if (c.getINS() == 0xB0 && ((c.getP1() & 0x80) != 0 || selected != null)) {
            answer = readBinary(c.getP1(), c.getP2(), le);
            status = answer == null ? 0x6A82 : 0x9000;
        } else if (c.getINS() == 0x88 && aaKey != null) {
            answer = signChallenge(data);
        } else if (c.getINS() == 0x22 && c.getP1() == 0x41 && c.getP2() == 0xA6 && caKey != null) {
            // MSE:Set KAT: the terminal's key for chip authentication (tag 0x91); the answer goes
            // under the old keys, all that follows under the keys agreed with the chip's own key.
            byte[] secret;
            try {
                TLVInputStream in = new TLVInputStream(new ByteArrayInputStream(data));
                in.skipToTag(0x91);
                in.readLength();
                secret = EACCAProtocol.computeSharedSecret("ECDH", PACEProtocol.decodePublicKeyFromSmartCard(in.readValue(),
                        ((ECPublicKey) caKey.getPublic()).getParams()), caKey.getPrivate());
            } catch (IOException | RuntimeException e) {
                return wrap(new byte[0], 0x6A80);
            }
            restart = new SecretKey[]{Util.deriveKey(secret, Util.ENC_MODE), Util.deriveKey(secret, Util.MAC_MODE)};
        } else {
            status = 0x6D00;
        }
        ResponseAPDU response = wrap(answer == null ? new byte[0] : answer, status);
        if (restart != null) {
            ksEnc = restart[0];
            ksMac = restart[1];
            ssc = 0;
        }
        return response;
    }

    /** READ BINARY of the selected file, or of the file that a short file id in P1 names (null when there is none). */
    private byte[] readBinary(int p1, int p2, int le) {
        byte[] file = (p1 & 0x80) == 0 ? selected : files.get((short) (0x0100 | (p1 & 0x1F)));
        if (file == null) {
            return null;
        }
        if ((p1 & 0x80) != 0) {
            selected = file;
        }
        int offset = (p1 & 0x80) == 0 ? ((p1 & 0x7F) << 8) | p2 : p2;
        return Arrays.copyOfRange(file, Math.min(offset, file.length), Math.min(offset + le, file.length));
    }

    private byte[] signChallenge(byte[] challenge) throws GeneralSecurityException {
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) aaKey.getPrivate();
        ISO9796d2Signer signer = new ISO9796d2Signer(new RSAEngine(), new SHA1Digest(), true);
        signer.init(true, new RSAKeyParameters(true, key.getModulus(), key.getPrivateExponent()));
        signer.update(challenge, 0, challenge.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new GeneralSecurityException(e);
        }
    }

    private ResponseAPDU wrap(byte[] answer, int status) throws GeneralSecurityException {
        byte[] objects = answer.length == 0 ? new byte[0]
                : tlv(0x87, concat(new byte[]{0x01}, crypt(Cipher.ENCRYPT_MODE, ksEnc, Util.pad(answer, 8))));
        objects = concat(objects, tlv(0x99, new byte[]{(byte) (status >> 8), (byte) status}));
        ssc++;
        objects = concat(objects, tlv(0x8E, mac(ksMac, Util.pad(concat(counter(), objects), 8))));
        return new ResponseAPDU(concat(objects, new byte[]{(byte) 0x90, 0x00}));
    }

    private static byte[] tlv(int tag, byte[] value) {
        byte[] length = value.length < 0x80 ? new byte[]{(byte) value.length}
                : value.length < 0x100 ? new byte[]{(byte) 0x81, (byte) value.length}
                : new byte[]{(byte) 0x82, (byte) (value.length >> 8), (byte) value.length};
        return concat(concat(new byte[]{(byte) tag}, length), value);
    }

    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] crypt(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] mac(SecretKey key, byte[] paddedData) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider());
        mac.init(key);
        return mac.doFinal(paddedData);
    }

    private static ResponseAPDU sw(int status) {
        return new ResponseAPDU(new byte[]{(byte) (status >> 8), (byte) status});
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
