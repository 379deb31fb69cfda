package com.jallelor.sdk.flow

import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.capture.CaptureView
import com.jallelor.sdk.frame.Command
import com.jallelor.sdk.utils.CoroutineUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow

class FrameProcessor2(
    private val counter: AtomicInteger,
    private val eventFlow2: MutableSharedFlow<Any>
) : CaptureBase() {

    private lateinit var activeTask: CaptureView

    // Emits one frame command while requests are pending, then passes the session on.
    private suspend fun poll(session: CameraSession) {
        // With no pending requests nothing is emitted and awaitNext is skipped, so polling stops
        // here.
        if (counter.get() == 0) {
            return
        }
        CoroutineUtils.trace(this)
        // Each emitted frame command consumes exactly one pending request.
        counter.decrementAndGet()
        eventFlow2.emit(Command.SendFrame(session, false, activeTask.frameIndex()))
        awaitNext(session, 4)
    }

    companion object
}
