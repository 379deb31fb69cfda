package com.jallelor.sdk.core.exception;

import android.content.Context;

public class CameraException extends JalleLorException {
    public CameraException(Context context, Throwable cause) {
        this("The camera could not be used", cause);
    }

    public CameraException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
