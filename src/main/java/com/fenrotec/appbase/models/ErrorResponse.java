/*
 * Plain holder for an error code and message, with no behaviour.
 */
package com.fenrotec.appbase.models;

public class ErrorResponse {
    public int code;
    public String message;
}
