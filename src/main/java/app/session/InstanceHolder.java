package app.session;

import app.core.SessionContext;

public abstract class InstanceHolder {

    private static SessionContext instance;

    /**
     * Creates the SessionContext on the first call and returns that same instance on every later
     * call.
     */
    public static SessionContext getInstance() {
        if (instance == null) {
            instance = new SessionContext();
        }
        return instance;
    }
}
