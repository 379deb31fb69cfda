/*
 * Pairs a CountDownLatch with a response holder under a string tag, in one lazily created
 * instance, so that a waiting side and an answering side can find each other by tag.
 */
package com.ralnevio.documentreader.api;

import com.ralnevio.common.http.RequestResponseData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

class RequestRegistry {

    private Map<String, CountDownLatch> latches = new HashMap<>();
    private Map<String, RequestResponseData> responses = new HashMap<>();

    private static RequestRegistry instance;

    private RequestRegistry() {
    }

    static RequestRegistry getInstance() {
        if (instance == null) {
            instance = new RequestRegistry();
        }

        return instance;
    }

    /**
     * Replaces any earlier entry under the same tag. The response starts with command 1 before any
     * answer arrives.
     */
    void register(CountDownLatch latch, String tag) {
        latches.put(tag, latch);
        RequestResponseData responseData = new RequestResponseData();
        responseData.command = 1;
        responses.put(tag, responseData);
    }

    /**
     * Drops every tag at once, so later lookups return null.
     */
    void clear() {
        latches.clear();
        responses.clear();
    }

    CountDownLatch getLatch(String tag) {
        return latches.get(tag);
    }

    RequestResponseData getResponse(String tag) {
        return responses.get(tag);
    }

    void removeLatch(String tag) {
        latches.remove(tag);
    }

    void removeResponse(String tag) {
        responses.remove(tag);
    }

}
