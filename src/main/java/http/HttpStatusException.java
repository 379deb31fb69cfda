package http;

import java.io.IOException;

/**
 * The server answered with a status other than 200 or 201.
 */
public class HttpStatusException extends IOException {

    private final int statusCode;

    public HttpStatusException(int statusCode, String reason) {
        super(statusCode + " " + reason);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
