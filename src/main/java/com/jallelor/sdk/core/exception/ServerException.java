package com.jallelor.sdk.core.exception;

import android.content.Context;

public class ServerException extends JalleLorException {
    public ServerException(Context context, String message) {
        super("The server reported an error", message);
    }
}
