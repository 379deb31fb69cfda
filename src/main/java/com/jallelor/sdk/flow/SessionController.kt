/*
 * Validates capture options and keeps one active frame sink in step with the session settings and
 * the camera. Whenever both flows hold a value and either changes, the options are checked against
 * the verification mode and effects setting. A failed check emits an InvalidOptionsException to
 * the error flow. A passed check runs the repository session and replaces the sink. reset() starts
 * forwarding every final frame to whichever sink is current, and doStop() stops and clears it.
 */
package com.jallelor.sdk.flow

import kotlinx.coroutines.flow.filterNotNull
import android.content.Context
import com.jallelor.sdk.JalleLor.Options as CaptureOptions
import com.jallelor.sdk.cameray.CameraSession as CameraFrame
import com.jallelor.sdk.cameray.CameraFrame as CameraInfo
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.core.exception.InvalidOptionsException
import com.jallelor.sdk.core.exception.UnexpectedErrorException
import com.jallelor.sdk.data.Repository
import com.jallelor.sdk.frame.ErrorWrapper
import com.jallelor.sdk.frame.FrameSink
import com.jallelor.sdk.frame.Resettable
import com.jallelor.sdk.manager.SessionManager
import com.jallelor.sdk.new_.SessionSettings
import com.jallelor.sdk.new_.VerificationMode
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.trace
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

internal class SessionController(
    private val context: Context,
    private val repository: Repository,
    private val settings: CameraSession,
    private val stateFlow: StateFlow<SessionSettings?>,
    private val cameraFlow: StateFlow<CameraInfo?>,
    private val finalFlow: Flow<CameraFrame>,
    private val errorHandler: MutableSharedFlow<ErrorWrapper>,
    private val sessionManager: SessionManager,
    scopeContext: CoroutineDispatcher = Dispatchers.Default
) : BaseCoroutineScope(scopeContext), Resettable {
    /**
     * Current frame sink, or null before the first passed check and after doStop(); the reset()
     * collector reads it on every frame.
     */
    private var scope: FrameSink? = null

    init {
        // Re-run the session setup whenever either the settings or the camera changes.
        launch {
            // combine emits only once both filtered flows have produced a value, so settings that
            // arrive alone trigger nothing until a camera value exists; the pair itself is
            // discarded and only the trigger is used.
            combine(
                stateFlow.filterNotNull(),
                cameraFlow.filterNotNull()
            ) { _, _ -> }.collect {
                captureAndCheck()
            }
        }
    }

    private suspend fun captureAndCheck() {
        when (val result = checkPreconditions()) {
            is SessionResult.Failure -> errorHandler.tryEmit(
                ErrorWrapper.ErrorResult(InvalidOptionsException(context, result.message))
            )
            is SessionResult.Success -> {
                // Reads the current values rather than the pair that triggered this run, so a
                // newer value may already be used here.
                repository.runSession(cameraFlow.value, stateFlow.value)
                // Each settings or camera change replaces the sink that the collector in reset()
                // forwards frames to; the replaced one stops, so its time limit can't end a later capture.
                this.scope?.stop()
                scope = repository.createFrameSink()
            }
        }
    }

    /**
     * The private constructor leaves Success and Failure as the only results, so the when above
     * needs no else branch.
     */
    private sealed class SessionResult private constructor() {
        object Success: SessionResult()
        class Failure(val message: String): SessionResult()
    }

    // Rejects filter options that cannot be combined with the current verification mode or effects setting.
    private fun checkPreconditions(): SessionResult {
        val mode = this.stateFlow.value?.clock
        val filter = this.settings.filter
        // This check runs first, so a NaturalFilter under Genuine Presence Assurance reports this
        // message even when the blur rule would also fail.
        if (mode == VerificationMode.GENUINE_PRESENCE_ASSURANCE
            && filter is CaptureOptions.Filter.NaturalFilter
        ) {
            return SessionResult.Failure("NaturalFilter is not available for Genuine Presence Assurance")
        }
        if (filter is CaptureOptions.Filter.NaturalFilter
            && filter.mode == CameraSession.BlurMode.BLUR
            && settings.isExteriorEffectsDisabled
        ) {
            return SessionResult.Failure("Blur filter cannot be used when exterior effects are disabled")
        }
        return SessionResult.Success
    }

    override fun reset() {
        trace()
        sessionManager.prepare()
        launch {
            finalFlow.collect {
                // Frames that arrive while no sink exists are dropped rather than buffered.
                val next = scope ?: return@collect
                next.onCameraFrame(it)
            }
        }
    }

    override fun doStop() {
        this.scope?.stop()
        this.scope = null
    }

    override fun handleCoroutineException(context: CoroutineContext, e: Throwable) {
        // Exceptions that are not JalleLorException are wrapped in UnexpectedErrorException, so
        // the error flow only carries SDK exception types.
        errorHandler.tryEmit(
            ErrorWrapper.ErrorResult(
                e as? JalleLorException ?: UnexpectedErrorException(this.context, e)
            )
        )
        super.handleCoroutineException(context, e)
    }
}
