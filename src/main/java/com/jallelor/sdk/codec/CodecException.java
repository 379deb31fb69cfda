/*
 * A checked exception that only passes its message string to Exception.
 */
package com.jallelor.sdk.codec;

public final class CodecException extends Exception {
    public CodecException(String str) {
        super(str);
    }
}
