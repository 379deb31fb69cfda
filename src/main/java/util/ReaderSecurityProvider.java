package util;

import java.security.Provider;

/**
 * Security provider that lets CertificateFactory read the card verifiable certificates (CVC) of
 * terminal authentication.
 */
public final class ReaderSecurityProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public ReaderSecurityProvider() {
        super("ReaderSecurityProvider", "1.0", "Card verifiable certificates for the chip reader");
        put("CertificateFactory.CVC", "org.jmrtd.cert.CVCertificateFactorySpi");
    }
}
