package passport.auth;

/**
 * Hooks for Chip Authentication. Exceptions thrown from onCardAccess are caught by the caller, and
 * reading continues.
 */
public interface CaChallengeCallback {

  /**
   * Called with the raw contents of EF.DG14 once it has been read.
   *
   * @param card EF.DG14 as bytes
   */
  void onCardAccess(byte[] card);

  /**
   * Returns the parameters of a Chip Authentication challenge.
   *
   * @param card raw file contents
   * @return Parameters of a challenge
   */
  BlindedCaParameters getCAChallenge(byte[] card);
}
