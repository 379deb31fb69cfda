/*
 * Looks up an EAC signing credential in Java key stores. loadCredential scans one store's aliases
 * in enumeration order and returns the first entry holding a private key, paired with that alias's
 * certificate chain. loadFromStores applies it to each store in list order and stops at the first
 * hit. Both return null when nothing matches.
 */
package passport.auth;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

abstract class CvcaKeyLoader {
   private static final Logger log = Logger.getLogger("nl.galtatia.mrtd");

   public static CertificateChainKey loadCredential(org.jmrtd.cert.CVCPrincipal subject, KeyStore store) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
      List aliases = Collections.list(store.aliases());
      log.info("CVCA store has " + aliases.size() + " aliases");
      Iterator aliasesIterator = aliases.iterator();

      while(aliasesIterator.hasNext()) {
         String alias = (String)aliasesIterator.next();
         if (!store.isKeyEntry(alias)) {
            log.warning("Skipping non-key entry \"" + alias + "\" in CVCA store");
         } else {
            // Each key read sits between SecurityProviderManager.acquire and release. The finally
            // block releases even when the method returns the credential or getKey throws.
            Object providerState = SecurityProviderManager.acquire();
            try {
               Key key = store.getKey(alias, "".toCharArray());
               if (!(key instanceof PrivateKey)) {
                  log.warning("Skipping non-private key \"" + alias + "\" in CVCA store");
               } else {
                  PrivateKey privateKey = (PrivateKey) key;
                  Certificate[] chain = store.getCertificateChain(alias);
                  return new CertificateChainKey(privateKey, chain);
               }
            } finally {
               SecurityProviderManager.release(providerState);
            }
         }
      }

      // loop did not return a credential so:
      log.warning("No EAC credentials");
      // Reached when the store is empty or holds no entry with a private key.
      return null;
   }

   public static CertificateChainKey loadFromStores(org.jmrtd.cert.CVCPrincipal subject, List<KeyStore> stores) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
      CertificateChainKey credential;
      // An exception from any store propagates and ends the search; an empty list yields null.
      for (KeyStore store : stores) {
         credential = loadCredential(subject, store);
         if (credential != null) {
            return credential;
         }
      }
      return null;
   }
}
