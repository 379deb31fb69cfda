package com.jallelor.sdk.core.exception;

import android.content.Context;

public class InvalidOptionsException extends JalleLorException {
    public InvalidOptionsException(Context context, String message) {
        super("The options are not valid", message);
    }
}
