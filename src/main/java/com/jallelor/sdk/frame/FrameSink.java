/*
 * Declares a frame count and a suspending per-frame callback in Kotlin coroutine form whose result
 * is Unit, so it reports only completion.
 */
package com.jallelor.sdk.frame;

import com.jallelor.sdk.cameray.CameraSession;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FrameSink extends StoppableCoroutineScope {
    int getFrameCount();

    @Nullable
    Object onCameraFrame(@NotNull CameraSession cameraSession, @NotNull Continuation<? super Unit> continuation);
}
