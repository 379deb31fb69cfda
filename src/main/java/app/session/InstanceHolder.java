package app.session;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

public abstract class InstanceHolder {

    private static EventBus instance;

    /**
     * Creates the EventBus on the first call and returns that same instance on every later
     * call.
     */
    public static EventBus getInstance() {
        if (instance == null) {
            instance = new JourneyBus();
        }
        return instance;
    }

    /**
     * The journey's pages register on creating their view and again on starting, and the ID
     * document pages handle no event at all: a repeat or a page without handlers is let through.
     */
    private static final class JourneyBus extends EventBus {
        @Override
        public void register(Object subscriber) {
            if (!isRegistered(subscriber) && handlesEvents(subscriber.getClass())) {
                super.register(subscriber);
            }
        }

        private static boolean handlesEvents(Class<?> type) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(Subscribe.class)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
