package com.jallelor.sdk.core.exception;

import android.content.Context;

public class NetworkException extends JalleLorException {
    public NetworkException(Context context, String message) {
        super("A network error occurred", message);
    }
}
