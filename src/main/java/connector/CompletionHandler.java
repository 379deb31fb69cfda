package connector;

import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * Receives the session once it is created or committed; null when the server sent none back.
 */
public interface CompletionHandler {
    void onCompleted(ReadIDSession session);
}
