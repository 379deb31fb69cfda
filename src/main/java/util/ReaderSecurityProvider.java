package util;

import java.security.Provider;

/**
 * Provides the certificate factory for card verifiable certificates (CVC) that terminal
 * authentication reads.
 */
public class ReaderSecurityProvider extends Provider {

    public ReaderSecurityProvider() {
        super("JMRTD", 0.1D, "JMRTD Security Provider");
        put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
    }
}
