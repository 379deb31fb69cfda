package chipcard;

import java.nio.ByteBuffer;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.data.Gender;
import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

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
import org.jmrtd.Util;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

/**
 * Stand-in for an ePassport chip (ICAO 9303), or a driving licence chip (ISO/IEC 18013-3) given
 * its files, on the other side of the phone's NFC link. As a passport it holds
 * EF.COM, EF.SOD, DG1 and DG2, built with jmrtd from an MRZ and a JPEG face, has no EF.CardAccess
 * (so no PACE), refuses plain reads, runs BAC with the key from the MRZ and then answers SELECT,
 * READ BINARY and INTERNAL AUTHENTICATE under 3DES secure messaging. EF.SOD is signed by a
 * document signer key made here; DG15 holds the public half of the chip's active authentication
 * key, which signs challenges (ISO/IEC 9796-2 scheme 1, SHA-1).
 */
public class StandInPassportChip extends CardService {

    private static final byte[] MRTD_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};

    private final byte[] aid;
    private final Map<Short, byte[]> files;
    private final SecureRandom random = new SecureRandom();
    private final SecretKey kEnc;
    private final SecretKey kMac;
    private KeyPair aaKey;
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
        this(MRTD_AID, Util.computeKeySeed(mrz.getDocumentNumber(), mrz.getDateOfBirth(), mrz.getDateOfExpiry(), "SHA-1", true),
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
        Map<Integer, byte[]> dataGroups = new HashMap<>();
        dataGroups.put(1, dg1);
        dataGroups.put(2, dg2);
        dataGroups.put(15, dg15);
        files.put((short) 0x011E, new COMFile("1.7", "4.0.0", new int[]{0x61, 0x75, 0x6F}).getEncoded());
        files.put((short) 0x011D, securityObject(dataGroups));
        files.put((short) 0x0101, dg1);
        files.put((short) 0x0102, dg2);
        files.put((short) 0x010F, dg15);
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
            // No EF.CardAccess; every other file needs BAC first.
            return sw(Arrays.equals(c.getData(), new byte[]{0x01, 0x1C}) ? 0x6A82 : 0x6982);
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
        if (c.getINS() == 0xA4) {
            selected = files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
            status = selected == null ? 0x6A82 : 0x9000;
        } else if (c.getINS() == 0xB0 && selected != null) {
            int offset = ((c.getP1() & 0x7F) << 8) | c.getP2();
            answer = Arrays.copyOfRange(selected, Math.min(offset, selected.length), Math.min(offset + le, selected.length));
        } else if (c.getINS() == 0x88 && aaKey != null) {
            answer = signChallenge(data);
        } else {
            status = 0x6D00;
        }
        return wrap(answer, status);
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
