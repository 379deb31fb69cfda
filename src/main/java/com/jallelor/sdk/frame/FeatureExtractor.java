/*
 * Declares one suspending call that turns a non-null Bitmap into a FaceFeature, in Kotlin
 * coroutine form: a Continuation argument and an Object result.
 */
package com.jallelor.sdk.frame;

import android.graphics.Bitmap;

import com.jallelor.sdk.face.model.FaceFeature;
import com.jallelor.sdk.utils.StoppableCoroutineScope;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FeatureExtractor extends StoppableCoroutineScope {
    @Nullable
    Object extractFeature(@NotNull Bitmap bitmap, @NotNull Continuation<? super FaceFeature> continuation);
}
