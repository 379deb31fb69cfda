/*
 * Checked exception that carries a reason string alongside the standard message. The first two
 * constructors use the reason as the message as well, while the third keeps them separate.
 * toString prints the reason and message only when the reason is non-empty, then appends the
 * cause's simple class name and message.
 */
package com.jallelor.sdk.core.exception;

public class JalleLorException extends Exception {

    private final String reason;

    public JalleLorException(String reason, Exception cause) {
        super(reason, cause);
        this.reason = reason;
    }

    public JalleLorException(String reason, Throwable cause) {
        super(reason, cause);
        this.reason = reason;
    }

    /**
     * Here getMessage() returns message rather than reason, and getCause() is null.
     */
    public JalleLorException(String reason, String message) {
        super(message);
        this.reason = reason;
    }

    public String getReason() {
        return this.reason;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        String reason = getReason();
        // An empty reason prints neither reason nor message, so without a cause the result is just
        // "JalleLorException".
        if (reason.length() > 0) {
            sb.append(": reason = [");
            sb.append(reason);
            sb.append("], message = [");
            sb.append(getMessage());
            sb.append("]");
        }
        // The cause is appended either way, e.g. "JalleLorException: reason = [r], message = [m]
        // cause = [IOException: message = [x]]".
        Throwable cause = getCause();
        if (cause != null) {
            sb.append(" cause = [");
            sb.append(cause.getClass().getSimpleName());
            sb.append(": message = [");
            sb.append(cause.getMessage());
            sb.append("]]");
        }
        return sb.toString();
    }
}
