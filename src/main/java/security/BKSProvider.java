package security;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The provider of Bouncy Castle key stores (type "BKS"), in which CSCA certificates ship.
 */
public final class BKSProvider {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    private BKSProvider() {
    }

    public static Provider getProvider() {
        return PROVIDER;
    }
}
