package passport;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HMAC that the device database (assets/ddata.csv) keys its rows with: HMAC-SHA256 under the
 * database's version string.
 */
public final class ChipMacFactory {

    private ChipMacFactory() {
    }

    public static Mac createMac(String version) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(version.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac;
    }
}
