/*
 * Checked throwable raised when the context returns no sensor service.
 */
package com.jallelor.sdk.throw_.sensor;

public final class SensorUnavailableException extends Throwable {}
