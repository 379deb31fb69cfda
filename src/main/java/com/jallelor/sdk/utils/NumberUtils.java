/*
 * Static helpers for clamping a double to a range and for replacing a null Double with a fallback.
 */
package com.jallelor.sdk.utils;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** Keeps value within [min, max]. */
    public static double clamp(double value, double min, double max) {
        // When min exceeds max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    public static Double orDefault(Double value, double fallback) {
        return value != null ? value : fallback;
    }
}
