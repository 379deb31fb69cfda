/*
 * Checked exception that only carries another exception as its cause.
 */
package com.jallelor.sdk.json;

public final class ReportException extends Exception {
    public ReportException(Exception e) {
        super(e);
    }
}
