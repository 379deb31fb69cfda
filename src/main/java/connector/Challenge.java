package connector;

/**
 * A challenge from the connector server for active authentication, and the session it opens.
 */
public interface Challenge {
    byte[] getChallenge();

    String getSessionId();
}
