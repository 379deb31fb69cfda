package passport.auth;

import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * Pairs a private key with its certificate chain. The array is copied on the way in and out, so
 * callers cannot change the stored chain.
 */
public class CertificateChainKey {

  private final PrivateKey privateKey;
  private final Certificate[] certificateChain;

  /**
   * Constructor.
   *
   * @param privateKey its private key
   * @param chain      certificate chain belonging to the private key
   */
  public CertificateChainKey(PrivateKey privateKey, Certificate[] chain) {
    this.privateKey = privateKey;
    // A null chain is rejected, but an empty chain is accepted. The private key is not checked.
    if (chain == null) {
      throw new IllegalArgumentException("Chain cannot be null");
    }
    this.certificateChain = new Certificate[chain.length];
    System.arraycopy(chain, 0, certificateChain, 0, chain.length);
  }

  /**
   * Returns a copy of the certificate chain corresponding to the private key in this entry.
   *
   * @return the certificate chain
   */
  public Certificate[] getCertificateChain() {
    // Returns a new array each time. The certificates inside it are the same objects.
    Certificate[] result = new Certificate[certificateChain.length];
    System.arraycopy(certificateChain, 0, result, 0, certificateChain.length);
    return result;
  }

  /**
   * Returns the private key in this entry.
   *
   * @return the private key
   */
  public PrivateKey getPrivateKey() {
    return privateKey;
  }
}
