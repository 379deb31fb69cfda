/*
 * Holds one chip authentication attempt: a key id, a protocol OID, the reader's ephemeral public
 * key and a wrapped challenge command, none of which can be changed after construction. The
 * byte-array constructor decodes the key and the command from their encodings, while the other
 * constructor stores the objects as given.
 */
package passport.auth;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CommandAPDU;
import org.jmrtd.Util;

public class BlindedCaParameters {
   private static final Logger log = Logger.getLogger("nl.galtatia.mrtd");
   private final BigInteger keyId;
   private final String oid;
   private final PublicKey ephemeralPublicKey;
   private final CommandAPDU challenge;

   public BlindedCaParameters(BigInteger keyId, String oid, PublicKey ephemeralPublicKey, CommandAPDU challenge) {
      this.keyId = keyId;
      this.oid = oid;
      this.ephemeralPublicKey = ephemeralPublicKey;
      this.challenge = challenge;
   }

   /**
    * Parsing failures are logged, not thrown. If no X.509 key factory is available or the bytes
    * are not a valid X.509-encoded public key, ephemeralPublicKey ends up null, so callers must
    * expect a null key.
    */
   public BlindedCaParameters(BigInteger keyId, String oid, byte[] ephemeralPublicKey, byte[] challenge) {
      KeyFactory factory = null;
      try {
         factory = KeyFactory.getInstance("X.509", Util.getBouncyCastleProvider());
      } catch (NoSuchAlgorithmException e) {
         log.log(Level.SEVERE, "Unable get X.509 deserializer", e);
      }
      this.keyId = keyId;
      this.oid = oid;
      PublicKey parsedPublicKey = null;
      try {
         if (null != factory) {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(ephemeralPublicKey);
            parsedPublicKey = factory.generatePublic(keySpec);
         }
      } catch (InvalidKeySpecException e) {
         log.log(Level.WARNING, "Unable deserialize ephemeralPublicKey", e);
      }
      this.ephemeralPublicKey = parsedPublicKey;
      // The challenge bytes are decoded as a full command APDU whether or not the key parsed.
      this.challenge = new CommandAPDU(challenge);
   }

   public CommandAPDU getChallenge() {
      return this.challenge;
   }

   public PublicKey getEphemeralPublicKey() {
      return this.ephemeralPublicKey;
   }

   public BigInteger getKeyId() {
      return this.keyId;
   }

   public String getOid() {
      return this.oid;
   }

   @Override
   public String toString() {
      // The key and challenge are printed through their own toString methods, so the exact text
      // depends on those classes.
      return "BlindedCAParameters [keyId: " + this.keyId + ", oid: " + this.oid + ", ephemeralPublicKey: " + this.ephemeralPublicKey + ", challenge: " + this.challenge + "]";
   }
}
