package connector;

import callback.ErrorCallback;

/**
 * A session that is kept on the connector server and committed to it once the reading is done.
 */
public interface ReadIDSessionVariant {

    enum State { UNCOMMITTED, SENDING, COMMITTED }

    void commit(CompletionHandler completionHandler, ErrorCallback errorHandler);

    State getCommitStatus();
}
