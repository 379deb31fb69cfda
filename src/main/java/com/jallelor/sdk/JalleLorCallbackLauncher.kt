package com.jallelor.sdk

import android.content.Context
import com.jallelor.sdk.collectors.EventReporter
import com.jallelor.sdk.core.SessionResult
import com.jallelor.sdk.core.exception.JalleLorException
import com.jallelor.sdk.flow.CameraSession
import com.jallelor.sdk.json.SocketClient
import com.jallelor.sdk.model.ServerConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * The app's entry to a liveness capture: it starts a session and hands each state that the
 * session publishes on [states] to the listener, on the main thread.
 */
class JalleLorCallbackLauncher {
    interface Listener {
        fun onConnecting()
        fun onConnected()
        fun onProcessing(progress: Double, hint: String)
        fun onSuccess(result: JalleLor.SuccessResult)
        fun onFailure(result: JalleLor.FailureResult)
        fun onError(exception: JalleLorException)
        fun onCanceled(canceler: Canceler)
    }

    private var listener: Listener? = null

    /** The session's states, from connecting to its end. */
    val states = MutableSharedFlow<JalleLorState>(extraBufferCapacity = 16)

    init {
        MainScope().launch { states.collect { notify(it) } }
    }

    /** A null listener detaches the current one; states that come meanwhile are dropped. */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Opens the session's socket to [baseUrl] for [token]: Connecting, then Connected once it is open, or the
     * error that closed it. What follows the connection (client_start, the capture, the verdict) is the capture
     * session's, which is not in the build yet.
     */
    fun launch(context: Context, baseUrl: String, token: String, options: JalleLor.Options) {
        SdkProvider.launchedByCallback = true
        val endpoint = CameraSession.Endpoint2(options.timeoutSecs.toLong(), options.certificates)
        SocketClient(context, baseUrl, token, endpoint, EventReporter(context).getConfig().eventSink, object : SocketClient.SocketListener {
            override fun onConnecting() { states.tryEmit(JalleLorState.Connecting) }
            override fun onConnected() { states.tryEmit(JalleLorState.Connected) }
            override fun onError(exception: JalleLorException) { states.tryEmit(JalleLorState.Error(exception)) }
            override fun onStreamingComplete() {}
            override fun onClosed() {}
            override fun onDisconnected() {}
            override fun onResult(result: SessionResult) {}
            override fun onProgress(progress: Double) {}
            override fun onConfiguration(config: ServerConfig) {}
        }).start()
    }

    private fun notify(state: JalleLorState) {
        val listener = listener ?: return
        when (state) {
            JalleLorState.Connecting -> listener.onConnecting()
            JalleLorState.Connected -> listener.onConnected()
            is JalleLorState.Processing -> listener.onProcessing(state.progress, state.params)
            is JalleLorState.Success -> listener.onSuccess(JalleLor.SuccessResult(state.result.frame))
            is JalleLorState.Failure -> listener.onFailure(JalleLor.FailureResult(state.result.reason, state.result.frame))
            is JalleLorState.Error -> listener.onError(state.exception)
            is JalleLorState.Canceled -> listener.onCanceled(state.canceler)
        }
    }
}
