package passport;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher that the document metadata database (assets/metadata.enc) is encrypted with: AES-256
 * (ECB, PKCS#5 padding) under the SHA-256 of the database's version string.
 */
public final class CipherProvider {

    private CipherProvider() {
    }

    public static Cipher createCipher(int mode, String version) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(version.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
