/*
 * Wraps a camera2 capture session: it gives access to the session and starts repeating or burst
 * captures whose callbacks run on the given Executor. Both start calls can throw
 * CameraAccessException.
 */
package app.capture;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import java.util.List;
import java.util.concurrent.Executor;

/**
 * A camera2 capture session whose callbacks run on a given Executor.
 */
public interface CameraSession {
    CameraCaptureSession getSession();

    int startRepeating(CaptureRequest request, Executor executor, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException;

    int captureBurst(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback callback) throws CameraAccessException;
}
