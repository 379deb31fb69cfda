package app.camera;

/**
 * The screen hosting a camera fragment: it gets each preview frame and hears when the camera
 * has been switched.
 */
public interface FrameListener {
    void processFrame(byte[] frame);

    void onCameraSwitched(boolean isSwitched);
}
