/*
 * Package-private unchecked exception with an optional message.
 */
package com.jallelor.sdk.capture;

final class ImageException extends RuntimeException {
    public ImageException() {
    }

    public ImageException(String msg) {
        super(msg);
    }
}
