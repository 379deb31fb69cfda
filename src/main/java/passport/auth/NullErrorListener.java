/*
 * ExceptionLogger that discards every reported exception.
 */
package passport.auth;

import java.util.logging.Level;

public class NullErrorListener implements ExceptionLogger {

    @Override
    public void logException(Level level, Throwable ex) {
        // do nothing
    }
}
