package connector;

import nl.galtatia.logging.data.LogMessage;

/**
 * A session that can hand a read's log message to the connector server's analytics.
 */
public interface LogSubmitter {
    void sendLog(LogMessage logMessage);
}
