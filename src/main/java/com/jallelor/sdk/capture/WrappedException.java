/*
 * Checked exception that carries another exception as its cause.
 */
package com.jallelor.sdk.capture;

public final class WrappedException extends Exception {
    public WrappedException(Exception exc) {
        super(exc);
    }
}
