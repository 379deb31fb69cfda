package c5;

/**
 * Base of the reader's errors: a numeric code and, where given, a message.
 */
public class DeviceException extends Exception {
    protected int code;

    public DeviceException(int code) {
        super("Error code: " + code);
        this.code = code;
    }

    public DeviceException(String message) {
        super(message);
    }

    public DeviceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DeviceException(Throwable cause) {
        super(cause);
    }

    public int getCode() {
        return code;
    }
}
