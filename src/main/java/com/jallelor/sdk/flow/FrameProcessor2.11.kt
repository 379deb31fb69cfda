package com.jallelor.sdk.flow

import android.content.Context
import android.os.Handler
import java.util.concurrent.Executor

/**
 * CaptureBase2 receives ioExecutor before dgUiHandler, the reverse of this list, so reordering
 * either list means checking the other.
 */
class FrameProcessor2 internal constructor(
    state: ProcessorState = ProcessorState(),
    context: Context,
    options: FlowOptions? = null,
    listener: Listener? = null,
    proxy: ApiProxy? = null,
    uiThreadHandler: Handler,
    dgUiHandler: Handler,
    corePreferences: CorePreferences,
    ioExecutor: Executor,
    private val bgChannel: ThreadChannel,
) : CaptureBase2(state, context, options, listener, proxy, uiThreadHandler, corePreferences, ioExecutor, dgUiHandler, bgChannel) {

    companion object

    sealed class FlashMode {
        object FlashOff : FlashMode()
        data class FlashWithColor(val color: Int, val progress: Float, val estimatedDurationMillis: Long, val fadeOutIfNeeded: Boolean) : FlashMode()
    }

    private val fpsLocker = FrameRateManager()
    /**
     * Starts as FlashOff, so no flash colour applies until a FlashWithColor is set.
     */
    private var flashMode: FlashMode = FlashMode.FlashOff

    sealed class FlashUtil

}
