/*
 * Adapts a CameraCaptureSession to the CameraSession interface. It keeps the Handler given at
 * creation and passes it with every repeating or burst request. Each request wraps the caller's
 * executor and callback in an ExecutorCaptureCallback before handing them to the session.
 */
package app.camera2;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.Executor;

import app.capture.CameraSession;
import app.capture.ExecutorCaptureCallback;

class CameraSessionCompat implements CameraSession {

    private static class HandlerHolder {
        final Handler handler;

        HandlerHolder(Handler handler) {
            this.handler = handler;
        }
    }

    final CameraCaptureSession session;
    /**
     * Stored as Object but cast back to HandlerHolder on every request, so constructing with any
     * other object type makes both request methods throw ClassCastException.
     */
    final Object handlerHolder;

    static CameraSession create(CameraCaptureSession session, Handler handler) {
        return new CameraSessionCompat(session, new HandlerHolder(handler));
    }

    CameraSessionCompat(CameraCaptureSession session, Object handlerHolder) {
        // checkNotNull throws NullPointerException for a null session, so the failure happens at
        // construction rather than at the first request.
        this.session = (CameraCaptureSession) androidx.core.util.Preconditions.checkNotNull(session);
        this.handlerHolder = handlerHolder;
    }

    @Override
    public CameraCaptureSession getSession() {
        return session;
    }

    @Override
    public int startRepeating(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
        ExecutorCaptureCallback orderedCallback = new ExecutorCaptureCallback(executor, callback);

        HandlerHolder storedHandler = (HandlerHolder) handlerHolder;
        // Returns the capture sequence id that the session assigns. When the held handler is null,
        // camera2 delivers callbacks on the calling thread's looper.
        return session.setRepeatingRequest(request, orderedCallback, storedHandler.handler);
    }

    @Override
    public int captureBurst(List<CaptureRequest> burstRequest, Executor executor, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException {
        ExecutorCaptureCallback orderedCallback = new ExecutorCaptureCallback(executor, callback);

        HandlerHolder storedHandler = (HandlerHolder) handlerHolder;
        return session.captureBurst(burstRequest, orderedCallback, storedHandler.handler);
    }
}
