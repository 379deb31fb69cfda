package camerafeed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for the phone's camera as the platform camera API runs it, which this machine does not have, as a
 * Robolectric shadow of {@link Camera} on Robolectric's own (@Config(shadows = ShadowImageFileCamera.class)).
 * Once its preview starts, the camera shows one image file, the setting camera.image (default: document.png
 * beside it, read anew when the setting changes), through {@link ImageFileCamera} at the preview size: a frame
 * every 100 ms on the main thread, in the next buffer given with addCallbackBuffer, to the callback set with
 * setPreviewCallbackWithBuffer (with no buffer free, the frame is dropped, as a device's camera drops it), or
 * in a new buffer to the callback set with setPreviewCallback.
 */
@Implements(Camera.class)
public class ShadowImageFileCamera extends ShadowCamera {
    private static final long FRAME_INTERVAL_MS = 100;

    @RealObject
    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextFrame = this::frame;
    private final Deque<byte[]> buffers = new ArrayDeque<>();
    private Camera.PreviewCallback callback;
    private boolean buffered;
    private String shown;
    private ImageFileCamera image;

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        super.setPreviewCallbackWithBuffer(callback);
        this.callback = callback;
        buffered = true;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        this.callback = callback;
        buffered = false;
    }

    @Implementation
    protected void addCallbackBuffer(byte[] buffer) {
        super.addCallbackBuffer(buffer);
        buffers.add(buffer);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        handler.removeCallbacks(nextFrame);
    }

    private void frame() {
        String file = System.getProperty("camera.image", "stubs/camerafeed/document.png");
        if (!file.equals(shown)) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            try {
                image = new ImageFileCamera(new File(file), size.width, size.height);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            shown = file;
        }
        if (callback != null && !buffered) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            image.feed(callback, new byte[size.width * size.height * 3 / 2], camera);
        } else if (callback != null && !buffers.isEmpty()) {
            image.feed(callback, buffers.poll(), camera);
        }
        handler.postDelayed(nextFrame, FRAME_INTERVAL_MS);
    }
}
