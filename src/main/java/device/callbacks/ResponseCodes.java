/*
 * Holds two status code strings in reassignable public static fields.
 */
package device.callbacks;

public abstract class ResponseCodes {

    public static String firstStatusCode = "1120";
    public static String secondStatusCode = "1110";
}
