package com.ralnevio.common.http;

import com.ralnevio.core.RequestResponse;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The app-side copy of a core request or answer: command code, JSON bytes and a data buffer.
 */
public class RequestResponseData implements Serializable {
    public int command;
    public byte[] json;
    public byte[] buffer;

    public String getJson() {
        return json == null ? null : new String(json, StandardCharsets.UTF_8);
    }

    /**
     * Copies the core's object in; anything else leaves this empty.
     */
    public void setRequestResponse(Object request) {
        if (request instanceof RequestResponse) {
            RequestResponse source = (RequestResponse) request;
            command = source.command;
            json = source.json;
            buffer = source.buffer;
        }
    }

    public Object getRequestResponse() {
        RequestResponse response = new RequestResponse();
        response.command = command;
        response.json = json;
        response.buffer = buffer;
        return response;
    }
}
