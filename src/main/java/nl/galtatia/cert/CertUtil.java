/*
 * Builds a TrustedCertStore from a KeyStore by taking every X.509 certificate the store holds as a
 * trust anchor. The class only holds static helpers.
 */
package nl.galtatia.cert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for certificate stores.
 */
public final class CertUtil {

    /**
     * Private, so the class is never instantiated.
     */
    private CertUtil() {
    }

    /** A store of the X.509 certificate entries of the key store. */
    public static TrustedCertStore createTrustedCertStore(String name, KeyStore keyStore) throws GeneralSecurityException {
        Set<TrustAnchor> anchors = new HashSet<>();
        // An alias with no certificate, or with a non-X.509 one, adds nothing. An empty store
        // gives an empty set of anchors.
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
            Certificate certificate = keyStore.getCertificate(aliases.nextElement());
            if (certificate instanceof X509Certificate) {
                // The anchor is built without name constraints.
                anchors.add(new TrustAnchor((X509Certificate) certificate, null));
            }
        }
        return new TrustedCertStore(name, anchors);
    }
}
