/*
 * Flattens a FrameResult into a caller-supplied JSONObject: writeFrameResult writes the frame
 * metrics under short keys, then the timestamp as "time", the text as "state" and, when present,
 * the confidence as "sLux". Boolean flags become doubles, and a false flag always writes 0.0.
 * Optional metrics pass through putFinite, so only finite values are written. Every method reads
 * and rewrites the two static counters, keeping them in 0..127, and their parity steers branches,
 * so the outcome depends on all earlier calls. Any throwable is caught and rethrown unchecked.
 */
package com.jallelor.sdk.json;

import com.jallelor.sdk.capture.FrameMetrics;
import com.jallelor.sdk.capture.FrameResult;

import java.util.HashMap;

import org.json.JSONObject;

final class ReportWriter {
    // Control-flow state; its parity decides which branches run (some of them throw).
    private static int flowCounter;
    private static int flowState = 1;

    /**
     * Mutates json in place and returns nothing; metric keys go in first, then time, state and the
     * optional sLux.
     */
    static void writeFrameResult(JSONObject json, FrameResult frameResult) {
        try {
            // With the initial flowState of 1, step is 4 and flowCounter becomes 4; an even step
            // skips the block below.
            int step = flowState + 3;
            flowCounter = step % 128;
            if (step % 2 != 0) {
                writeFrameMetrics(json, frameResult.frameMetrics);
                json.put("time", frameResult.timestamp);
                json.put("state", frameResult.text);
                throw null;
            }
            writeFrameMetrics(json, frameResult.frameMetrics);
            json.put("time", frameResult.timestamp);
            json.put("state", frameResult.text);
            // confidence is a boxed Float; null leaves the sLux key out instead of writing a JSON
            // null, and only a present value advances flowState.
            Float light = frameResult.confidence;
            if (light != null) {
                json.put("sLux", light);
                // Modulo 128 keeps the state in 0..127, e.g. flowCounter 100 gives (100 + 43) %
                // 128 = 15.
                flowState = (flowCounter + 43) % 128;
            }
            step = flowState + 57;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                return;
            }
            int crash = 80 / 0;
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns, so this throw only tells the compiler the path ends;
            // the original throwable reaches the caller unwrapped, checked or not.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Writes the metrics in a fixed key order; the key strings are the only names the JSON
     * carries, so changing one changes the output.
     */
    private static void writeFrameMetrics(JSONObject json, FrameMetrics frameMetrics) {
        try {
            double d;
            int step;
            new HashMap<>();
            json.put("F", frameMetrics.metric1);
            json.put("A", frameMetrics.metric2);
            json.put("a", frameMetrics.metric3);
            json.put("c", frameMetrics.metric4);
            json.put("e", frameMetrics.metric5);
            json.put("hMedian", frameMetrics.metric6);
            json.put("hoMedian", frameMetrics.metric7);
            json.put("i", frameMetrics.metric8);
            // A false flag1 writes 0.0 for "qi"; a true one writes 1.0 only when flowState + 117
            // is even, e.g. flowState 1 gives step 118 and so 1.0.
            if (!frameMetrics.flag1) {
                flowState = (flowCounter + 9) % 128;
                d = 0.0d;
            } else {
                step = flowState + 117;
                flowCounter = step % 128;
                d = step % 2 != 0 ? 0.0d : 1.0d;
                flowState = (flowCounter + 35) % 128;
            }
            json.put("qi", d);
            json.put("n", frameMetrics.metric9);
            if (!frameMetrics.flag2) {
                flowCounter = (flowState + 115) % 128;
                d = 0.0d;
            } else {
                // A true flag2 writes 1.0 regardless of parity, though both counters still
                // advance.
                flowCounter = (flowState + 73) % 128;
                flowState = (flowCounter + 109) % 128;
                d = 1.0d;
            }
            json.put("qn", d);
            json.put("s", frameMetrics.metric10);
            json.put("so", frameMetrics.metric11);
            json.put("t", frameMetrics.metric12);
            if (!frameMetrics.flag3) {
                flowCounter = (flowState + 67) % 128;
                d = 0.0d;
            } else {
                // This block steps from flowCounter, and an odd step writes 1.0: flowCounter 0
                // gives 103, so "qt" is 1.0.
                step = flowCounter + 103;
                flowState = step % 128;
                d = step % 2 != 0 ? 1.0d : 0.0d;
            }
            json.put("qt", d);
            json.put("v", frameMetrics.metric13);
            json.put("z", frameMetrics.metric14);
            json.put("vo", frameMetrics.metric15);
            if (!frameMetrics.flag4) {
                flowState = (flowCounter + 37) % 128;
                d = 0.0d;
            } else {
                step = flowState + 61;
                flowCounter = step % 128;
                d = step % 2 != 0 ? 0.0d : 1.0d;
                flowState = (flowCounter + 87) % 128;
            }
            json.put("tb", d);
            if (!frameMetrics.flag5) {
                flowCounter = (flowState + 109) % 128;
                d = 0.0d;
            } else {
                step = flowState + 55;
                flowCounter = step % 128;
                d = step % 2 == 0 ? 1.0d : 0.0d;
            }
            json.put("tc", d);
            if (!frameMetrics.flag6) {
                flowCounter = (flowState + 25) % 128;
                d = 0.0d;
            } else {
                step = flowState + 47;
                flowCounter = step % 128;
                d = step % 2 == 0 ? 1.0d : 0.0d;
            }
            json.put("tf", d);
            json.put("sd", frameMetrics.metric16);
            if (!frameMetrics.flag7) {
                flowState = (flowCounter + 9) % 128;
                d = 0.0d;
            } else {
                // Here an even step writes 0.0: flowCounter 5 gives 32, so "su" is 0.0.
                step = flowCounter + 27;
                flowState = step % 128;
                d = step % 2 == 0 ? 0.0d : 1.0d;
                flowCounter = (flowState + 1) % 128;
            }
            json.put("su", d);
            if (frameMetrics.flag8) {
                flowCounter = (flowState + 49) % 128;
                flowCounter = (flowState + 59) % 128;
                d = 1.0d;
            } else {
                flowCounter = (flowState + 107) % 128;
                d = 0.0d;
            }
            json.put("sl", d);
            json.put("p", frameMetrics.metric17);
            // Fourteen optional metrics follow; putFinite leaves each key out rather than writing
            // null or a non-finite number.
            putFinite(json, "sa", frameMetrics.optionalMetric1);
            putFinite(json, "sb", frameMetrics.optionalMetric2);
            putFinite(json, "eb", frameMetrics.optionalMetric3);
            putFinite(json, "mm", frameMetrics.optionalMetric4);
            putFinite(json, "cs", frameMetrics.optionalMetric5);
            putFinite(json, "sm", frameMetrics.optionalMetric6);
            putFinite(json, "cc", frameMetrics.optionalMetric7);
            putFinite(json, "st", frameMetrics.optionalMetric8);
            putFinite(json, "ct", frameMetrics.optionalMetric9);
            putFinite(json, "gc", frameMetrics.optionalMetric10);
            putFinite(json, "wb", frameMetrics.optionalMetric11);
            putFinite(json, "dr", frameMetrics.optionalMetric12);
            putFinite(json, "ma", frameMetrics.optionalMetric13);
            putFinite(json, "sf", frameMetrics.optionalMetric14);
            step = flowState + 79;
            flowCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Puts the value only when it is present and neither NaN nor infinite.
    private static void putFinite(JSONObject json, String key, Double value) {
        try {
            int step = flowState + 39;
            flowCounter = step % 128;
            checks:
            {
                if (step % 2 != 0) {
                    int crash = 84 / 0;
                    if (value == null) {
                        break checks;
                    }
                } else if (value == null) {
                    break checks;
                }
                flowState = (flowCounter + 75) % 128;
                // org.json refuses non-finite numbers, so NaN and infinities are filtered here
                // instead of failing the whole write.
                if (!value.isNaN()) {
                    step = flowCounter + 113;
                    flowState = step % 128;
                    if (step % 2 == 0) {
                        value.isInfinite();
                        throw null;
                    }
                    if (!value.isInfinite()) {
                        json.put(key, value);
                        flowCounter = (flowState + 65) % 128;
                    }
                }
            }
            // Runs whenever the labeled block ends normally, whether or not a value was put, so
            // the state advances on each such call.
            flowState = (flowCounter + 11) % 128;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T erases to Throwable, so the cast checks nothing at runtime and a checked exception
        // escapes without a throws clause; the RuntimeException return type only lets callers
        // write throw before the call.
        throw (T) thrown;
    }
}
