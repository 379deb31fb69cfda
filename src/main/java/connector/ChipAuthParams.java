package connector;

import java.math.BigInteger;

/**
 * Server-blinded chip authentication parameters for one key of the chip.
 */
public interface ChipAuthParams {
    BigInteger getKeyId();

    String getOid();

    byte[] getEphemeralPublicKey();

    byte[] getChallenge();
}
