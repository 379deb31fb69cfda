package com.jallelor.sdk.core.exception;

import android.content.Context;

public class UnexpectedErrorException extends JalleLorException {
    public UnexpectedErrorException(Context context, Throwable cause) {
        super("An unexpected error occurred", cause);
    }
}
