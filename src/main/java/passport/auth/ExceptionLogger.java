/*
 * Receives a throwable together with the level to log it at.
 */
package passport.auth;

import java.util.logging.Level;

public interface ExceptionLogger {

  void logException(Level level, Throwable t);
}
