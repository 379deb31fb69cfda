/*
 * Opens a camera for a live preview and relays its callbacks into the flows passed in, all inside
 * a coroutine scope on the given dispatcher. Construction picks the camera by facing, opens it,
 * publishes its preview sizes, descriptor and state, and starts relaying dispatcherFlow events
 * into errorFlow. Textures that arrive on cameraFlow are stored and bound as the preview target.
 * Camera callbacks become flow emissions, most of them in launched coroutines. doStop closes the
 * camera and then releases the stored texture.
 */
package com.jallelor.sdk.flow

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.Size
import com.jallelor.sdk.cameray.Camera
import com.jallelor.sdk.cameray.Camera.CameraCallback
import com.jallelor.sdk.cameray.Camera.CameraState
import com.jallelor.sdk.cameray.CameraFactory
import com.jallelor.sdk.cameray.CameraFrame
import com.jallelor.sdk.cameray.CameraParams
import com.jallelor.sdk.cameray.CameraSession
import com.jallelor.sdk.cameray.CameraController as Facing
import com.jallelor.sdk.cameray.Camera2
import com.jallelor.sdk.capture.CameraEvent
import com.jallelor.sdk.frame.SessionHandle
import com.jallelor.sdk.camera.CameraController
import com.jallelor.sdk.core.SettingsProvider
import com.jallelor.sdk.core.exception.CameraException
import com.jallelor.sdk.marker.getDisplayOrientation
import com.jallelor.sdk.logging.IPLog
import com.jallelor.sdk.options.CameraFacing
import com.jallelor.sdk.options.CameraOptions
import com.jallelor.sdk.scan.ScanRequest
import com.jallelor.sdk.components.CameraSource
import com.jallelor.sdk.utils.BaseCoroutineScope
import com.jallelor.sdk.utils.LogUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CameraPreviewScope(
    private val context: Context,
    private val stateFlow: MutableStateFlow<CameraState?>,
    private val frameFlow: MutableStateFlow<CameraParams?>,
    private val dispatcherFlow: SharedFlow<CameraEvent>,
    private val errorFlow: MutableSharedFlow<CameraEvent>,
    private val readyFlow: MutableSharedFlow<Boolean>,
    private val listener: CameraSource,
    private val sizeFlow: MutableStateFlow<Camera2?>,
    private val cameraFlow: SharedFlow<SurfaceTexture?>,
    private val orientationFlow: MutableSharedFlow<Pair<CameraFrame, Size>>,
    cameraOptions: CameraOptions,
    scanRequest: ScanRequest,
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseCoroutineScope(dispatcher), SessionHandle {

    /**
     * The texture to release once the camera closes; cameraFlow and attachTexture set it, and
     * doStop clears it.
     */
    private var surfaceTexture: SurfaceTexture? = null
    /** The preview's size, each time the camera starts a preview. */
    val previewSizes = MutableSharedFlow<Size>(replay = 1)
    private val frameSource = CameraController()
    /**
     * Most callbacks emit from a launched coroutine, so the camera's calling thread does not wait;
     * the two launches inside one callback have no set order between them.
     */
    private val cameraCallback = object : CameraCallback {

        override fun onFrameReady(frame: CameraFrame, size: Size) {
            launch {
                orientationFlow.tryEmit(Pair(frame, size))
            }
            launch { PreviewSizeEmitter(this@CameraPreviewScope, size, frame).emit(this) }
        }

        override fun onFrameInfo(info: CameraParams) {
            launch {
                frameFlow.tryEmit(info)
            }
            launch { FlowEmitterWithSample(this@CameraPreviewScope, info).emit() }
        }

        override fun onError(error: Exception) {
            launch {
                CameraErrorEmitter(this@CameraPreviewScope, error).emit()
            }
        }

        override fun onSessionStarted(session: CameraSession?) {
            launch {
                errorFlow.tryEmit(CameraEvent.SessionEvent(session))
            }
        }

        // Runs on the calling thread, not in a coroutine.
        override fun onCameraClosed() {
            frameSource.reset()
        }

        override fun onReadyChanged(ready: Boolean) {
            launch {
                readyFlow.tryEmit(ready)
            }
        }

        // Failures are only logged here; nothing is emitted to any flow.
        override fun onCameraFailed(state: CameraState, error: Exception?) {
            IPLog.e(LogUtils.tagFor(this), state.toString())
            error?.printStackTrace()
        }

        override fun onExposureLockChanged(locked: Boolean) {
            launch { FlowEmitterWithFlag(this@CameraPreviewScope, locked).emit() }
        }
    }

    /**
     * Runs before camera below is initialized, since properties and init blocks run in declaration
     * order; the collection is launched rather than run inline.
     */
    init {
        launch {
            cameraFlow.collect { texture ->
                launch {
                    // Null textures are skipped; each non-null one replaces the stored texture and
                    // becomes the preview target.
                    if (texture is SurfaceTexture) {
                        surfaceTexture = texture
                        bindPreviewTexture(texture)
                    }
                }
            }
        }
    }

    /**
     * A FRONT option passes only the front facing; any other option passes EXTERNAL then BACK, in
     * that order.
     */
    private val camera: Camera = CameraFactory(scanRequest, cameraCallback, SettingsProvider(scanRequest), *(if (cameraOptions.facing == CameraFacing.FRONT) arrayOf(Facing.FRONT) else arrayOf(Facing.EXTERNAL, Facing.BACK)))
        .open(context, context.getDisplayOrientation())

    /**
     * Runs after camera is opened, so its sizes, descriptor and state are ready to publish.
     */
    init {
        listener.setPreviewSizes(camera.getPreviewSizes())
        listener.configure(camera.getCameraDescriptor())
        sizeFlow.tryEmit(camera.getCameraDescriptor())
        stateFlow.tryEmit(camera.getState())

        // Every event from dispatcherFlow is relayed into errorFlow, so that flow carries both
        // relayed events and the ones this scope emits itself.
        launch {
            dispatcherFlow.collect { event ->
                errorFlow.tryEmit(event)
            }
        }
    }

    private fun bindPreviewTexture(texture: SurfaceTexture) {
        camera.setPreviewTexture(texture)
    }

    override fun doStop() {
        // The texture is released in close's callback, so it stays valid until the camera is done;
        // if release throws, the field keeps its texture and the error is dropped.
        camera.close {
            try {
                surfaceTexture?.release()
                surfaceTexture = null
            } catch (ex: Exception) {
                // a texture that fails to release is dropped silently
            }
        }
    }

    /**
     * Wraps an uncaught coroutine failure in a CameraException built with the Context, emits it as
     * an ErrorEvent, then lets the base class handle it.
     */
    override fun handleCoroutineException(context: CoroutineContext, throwable: Throwable) {
        errorFlow.tryEmit(CameraEvent.ErrorEvent(CameraException(this.context, throwable)))
        super.handleCoroutineException(context, throwable)
    }

    /** The camera's events (failures, frames and what the face analysis needs of the camera), as its helpers send them. */
    val eventFlow: MutableSharedFlow<CameraEvent> get() = errorFlow
    /**
     * The same flow as eventFlow and errorFlow.
     */
    val flow: MutableSharedFlow<CameraEvent> get() = errorFlow

    /** The message of a camera failure whose cause is not the camera's own exception. */
    val errorMessage: String get() = "The camera could not be used"

    /** The camera acts on the face analysis's exposure results. */
    val presenter: Camera get() = camera

    /**
     * Stores the texture for release on stop but does not bind it to the camera.
     */
    fun attachTexture(texture: SurfaceTexture) {
        surfaceTexture = texture
    }

    /**
     * Binds the texture without storing it, so doStop releases it only if cameraFlow or
     * attachTexture also stored it.
     */
    fun startPreview(texture: SurfaceTexture) = bindPreviewTexture(texture)

    /**
     * Give code in the same module access to the scope's private flows and its message.
     */
    internal companion object {
        fun errorEvents(scope: CameraPreviewScope) = scope.errorFlow
        fun errorMessage(scope: CameraPreviewScope) = scope.errorMessage
        fun previewSizes(scope: CameraPreviewScope) = scope.previewSizes
        fun focalLengths(scope: CameraPreviewScope) = scope.errorFlow
    }
}
