/*
 * Activity base that feeds camera frames to a VideoEncoder while recording. startEncoding
 * configures the encoder with the camera's video size and rotation and resets frame timing.
 * encodeFrame writes each frame with the milliseconds since the previous one, and a
 * "finishActivity" intent calls finishEncoding before the base handling.
 */
package app.camera;

import android.content.Intent;

import util.Logger2;
import app.video.VideoEncoder;

public abstract class VideoRecordActivity extends BaseActivity {
    protected VideoEncoder encoder;
    protected VideoCameraFragment camera;
    protected int orientation = 0;
    protected boolean isRecording = false;
    /**
     * -1 means the rotation is unknown, and encodeFrame drops frames until it is set.
     */
    protected int sensorRotation = -1;
    private long lastFrameTime;


    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action != null && !action.isEmpty()) {
            if (action.equals("finishActivity")) {
                this.finishEncoding();
            }

            super.handleIntent(intent);
        }
    }


    public void encodeFrame(byte[] frameData) {
        if (encoder == null) {
            return;
        }

        if (isRecording && sensorRotation != -1) {
            // The first frame after startEncoding gets a gap of 0, because lastFrameTime is reset
            // there.
            long timeDiff = 0L;
            if (lastFrameTime > 0L) {
                timeDiff = System.currentTimeMillis() - lastFrameTime;
                Logger2.debug("Performance: Time between video frames " + timeDiff);
            }

            lastFrameTime = System.currentTimeMillis();
            encoder.writeFrame(frameData, timeDiff, sensorRotation, this.camera.getRecordingMode() == 1);
        }
    }

    protected void finishEncoding() {
        Logger2.debug("Complete video encode");
        if (encoder != null) {
            encoder.finish(orientation);
        }
    }

    protected void startEncoding() {
        if (encoder == null) {
            return;
        }

        lastFrameTime = 0L;
        encoder.configure(camera.getVideoWidth(), camera.getVideoHeight());
        // Rotation is flagged when the camera is mounted at 90 or 270 degrees and the sensor
        // rotation is 0.
        boolean rotate = (
                camera.getCameraOrientation() == 90 || camera.getCameraOrientation() == 270
        ) && sensorRotation == 0;
        encoder.setRotated(rotate);
    }


}
