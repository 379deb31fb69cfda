/*
 * Pairs a suspending lookup of SensorSample lists for a timestamp, in Kotlin coroutine form, with
 * a synchronous call that passes an int state with a timestamp.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.flow.SensorSample;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TrackSource extends StoppableCoroutineScope {
    @Nullable
    Object getTrackedFaces(long timestamp, @NotNull Continuation<? super List<SensorSample>> continuation);

    void setTrackState(long timestamp, int state);
}
