package reading;

/**
 * A chip read that has been started and can be stopped.
 */
public interface ReadHandle {
    void cancel();
}
