package callback;

/**
 * Receives the result of an asynchronous request.
 */
public interface SuccessCallback {
    void onSuccess(Object result);
}
