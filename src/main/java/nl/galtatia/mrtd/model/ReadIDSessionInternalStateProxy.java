package nl.galtatia.mrtd.model;

/**
 * Gives the library's own parts (readers, loggers, metadata caches) a place in a session for
 * state that is not part of the session's data.
 */
public final class ReadIDSessionInternalStateProxy {

    private ReadIDSessionInternalStateProxy() {
    }

    public static Object getInternalState(ReadIDSession session, String key) {
        synchronized (session) {
            return session.internalState().get(key);
        }
    }

    public static void setInternalState(ReadIDSession session, String key, Object value) {
        synchronized (session) {
            session.internalState().put(key, value);
        }
    }
}
