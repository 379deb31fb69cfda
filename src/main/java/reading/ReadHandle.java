package reading;

/**
 * A chip read that has been started and can be cancelled.
 */
public interface ReadHandle {

    void cancel();
}
