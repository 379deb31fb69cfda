package util;

/**
 * Logs an uncaught exception to the reader's log, then hands it to the handler that was there
 * before.
 */
public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    public Thread.UncaughtExceptionHandler getPreviousHandler() {
        return previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Logger2.logException(error);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, error);
        }
    }
}
