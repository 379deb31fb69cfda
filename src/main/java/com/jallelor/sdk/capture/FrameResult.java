/*
 * Pairs one frame's metrics with a timestamp, a text and a confidence value.
 */
package com.jallelor.sdk.capture;

public final class FrameResult {
    public final FrameMetrics frameMetrics;
    public final long timestamp;
    public final String text;
    public final Float confidence;

    public FrameResult(FrameMetrics frameMetrics, long timestamp, String text, float f) {
        this.frameMetrics = frameMetrics;
        this.timestamp = timestamp;
        this.text = text;
        // The primitive float is autoboxed, so confidence is never null when built through this
        // constructor.
        this.confidence = f;
    }
}
