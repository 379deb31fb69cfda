package connector;

/**
 * An active authentication challenge that the connector server issued for one session.
 */
public interface Challenge {
    byte[] getChallenge();

    String getSessionId();
}
