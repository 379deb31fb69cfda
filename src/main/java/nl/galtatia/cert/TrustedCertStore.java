package nl.galtatia.cert;

import java.security.cert.TrustAnchor;
import java.util.Collections;
import java.util.Set;

/**
 * A named set of trust anchors (CSCA certificates) that document signer certificates are checked
 * against.
 */
public class TrustedCertStore {

    private final String name;
    private final Set<TrustAnchor> trustAnchors;

    public TrustedCertStore(String name, Set<TrustAnchor> trustAnchors) {
        this.name = name;
        this.trustAnchors = Collections.unmodifiableSet(trustAnchors);
    }
}
