package com.ralnevio.core;

import androidx.annotation.Keep;

/**
 * A request from the core to the app, or the app's answer: a command code, JSON and a buffer.
 */
@Keep
public class RequestResponse {
    public int command;
    public byte[] json;
    public byte[] buffer;
}
