package app.session;

import org.greenrobot.eventbus.EventBus;

public abstract class InstanceHolder {

    private static EventBus instance;

    /**
     * Creates the EventBus on the first call and returns that same instance on every later
     * call.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }
}
